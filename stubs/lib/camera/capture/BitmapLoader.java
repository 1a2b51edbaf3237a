// Stand-in for the renderer library's capture callback (EZFilter's bitmap output callback, served
// by no registry): the pipeline hands a captured frame to it.
package lib.camera.capture;

import android.graphics.Bitmap;

public final class BitmapLoader {

    private BitmapLoader() {
    }

    public interface BitmapCallback {
        /** The captured frame, or null when there was none to take. */
        void onBitmapReady(Bitmap bitmap);
    }
}
