package app.ui.fragment;

import android.graphics.Bitmap;

import h.a.a.d.k.a;

public final class BitmapCallback implements a.a_2 {
    public final CameraFilterFragment fragment;

    public BitmapCallback(CameraFilterFragment cameraFilterFragment) {
        this.fragment = cameraFilterFragment;
    }

    /**
     * The callback may arrive off the main thread, so onBitmapReady is posted to the UI thread.
     */
    @Override
    public final void a(Bitmap bitmap) {
        CameraFilterFragment cameraFilterFragment = this.fragment;
        cameraFilterFragment.activity.runOnUiThread(() -> cameraFilterFragment.onBitmapReady(bitmap));
    }
}
