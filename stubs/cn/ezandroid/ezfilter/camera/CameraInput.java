// Stand-in for the renderer library EZFilter's camera input (cn.ezandroid.ezfilter, served by no
// registry): opens android.hardware.Camera on the main thread and keeps its latest preview frame,
// decoded to a Bitmap (NV21 -> JPEG -> Bitmap) when it is shown or captured.
package cn.ezandroid.ezfilter.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.ezandroid.ezfilter.core.InputRender;

public class CameraInput extends InputRender implements Camera.PreviewCallback {

    private final int cameraId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Camera.Size previewSize;
    private byte[] frameData;
    private Bitmap frame;

    public CameraInput(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public void start() {
        mainHandler.post(this::open);
    }

    private void open() {
        try {
            camera = Camera.open(cameraId);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        frameData = data;
        frame = null;
    }

    @Override
    public synchronized Bitmap getFrame() {
        if (frame == null && frameData != null && previewSize != null) {
            YuvImage image = new YuvImage(frameData, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            if (image.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 90, jpeg)) {
                byte[] bytes = jpeg.toByteArray();
                frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return frame;
    }

    @Override
    public void writeMedia(File file) throws IOException {
        Bitmap bitmap = getFrame();
        if (bitmap == null) throw new IOException("no camera frame yet");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @Override
    public void release() {
        mainHandler.post(() -> {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        });
    }
}
