// Stand-in for the renderer library EZFilter's camera input (cn.ezandroid.ezfilter, served by no
// registry): opens android.hardware.Camera on the main thread and keeps its latest preview frame
// (NV21), turned into a Bitmap when it is shown or captured.
package cn.ezandroid.ezfilter.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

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

    /**
     * Each preview frame only replaces the stored NV21 bytes and drops the cached Bitmap, and
     * getFrame converts the latest frame on the CPU only when it is asked for; EZFilter's real
     * camera input instead feeds the preview to the pipeline as an OpenGL texture.
     */
    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        frameData = data;
        frame = null;
    }

    @Override
    public synchronized Bitmap getFrame() {
        if (frame == null && frameData != null && previewSize != null) {
            frame = toBitmap(frameData, previewSize.width, previewSize.height);
        }
        return frame;
    }

    /** NV21 (a Y plane, then interleaved V and U at half resolution) to ARGB, BT.601. */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        if (nv21.length < width * height * 3 / 2) return null;
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            int uvStart = width * height + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max((nv21[row * width + col] & 0xff) - 16, 0) * 1192;
                int v = (nv21[uvStart + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uvStart + (col & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v);
                int g = clamp(y - 833 * v - 400 * u);
                int b = clamp(y + 2066 * u);
                argb[row * width + col] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | (b >> 10);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143);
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
