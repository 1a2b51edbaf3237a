package app.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ezandroid.ezfilter.EZFilter;
import cn.ezandroid.ezfilter.core.GLRender;
import cn.ezandroid.ezfilter.media.record.OffscreenRecorder;

import app.effects.AppPaths;

/**
 * The live camera screen: the effects screen with the camera (android.hardware.Camera id 0) as the
 * pipeline's input instead of a picked file. Captures come through UiBitmapForwarder.
 */
public class CameraFilterFragment2 extends CameraFilterFragment {

    private static final int MODE_CAMERA = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaType = MODE_CAMERA;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The camera pipeline starts with the glitch filter and the current filter, as a photo's.
        renderer = EZFilter.inputCamera(0)
                .addFilter(currentGlitchFilter)
                .addFilter(filterList.get(filterIndex))
                .enableRecord(AppPaths.baseDir + "/GlitchVideoEffects/recordCamera2.mp4", true, false)
                .into(cameraSurface);

        for (GLRender filter : renderer.getRenders()) {
            if (filter instanceof OffscreenRecorder) {
                recorder = (OffscreenRecorder) filter;
            }
        }
        setupRecorder();
    }

    @Override
    protected lib.camera.capture.BitmapLoader.BitmapCallback captureCallback() {
        return new UiBitmapForwarder(this);
    }

    /**
     * Saved under GlitchVideoEffects/Photo, then the share screen opens, as on the effects screen.
     */
    public void showCapturedPhoto(Bitmap bitmap) {
        showCapturedBitmap(bitmap);
    }
}
