package app.ui.fragment;

import android.graphics.Bitmap;

import lib.camera.capture.BitmapLoader;

// Forwards a delivered bitmap to the fragment on the UI thread.
public final class UiBitmapForwarder implements BitmapLoader.BitmapCallback {

  public final CameraFilterFragment2 fragment;

  public UiBitmapForwarder(CameraFilterFragment2 fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onBitmapReady(Bitmap bitmap) 
  {
      // runOnUiThread posts to the UI thread, or runs at once if already there.
      fragment.activity.runOnUiThread(() -> fragment.showCapturedPhoto(bitmap));
  }

}
