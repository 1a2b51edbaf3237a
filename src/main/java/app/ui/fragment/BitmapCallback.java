package app.ui.fragment;

import android.graphics.Bitmap;

import lib.camera.capture.BitmapLoader;

public final class BitmapCallback implements BitmapLoader.BitmapCallback {
    public final CameraFilterFragment fragment;

    public BitmapCallback(CameraFilterFragment cameraFilterFragment) {
        this.fragment = cameraFilterFragment;
    }

    /**
     * The callback may arrive off the main thread, so showCapturedBitmap is posted to the UI
     * thread.
     */
    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        fragment.activity.runOnUiThread(() -> fragment.showCapturedBitmap(bitmap));
    }
}
