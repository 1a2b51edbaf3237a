// Stand-in for the renderer library EZFilter's surface view (cn.ezandroid.ezfilter, served by no
// registry): runs its pipeline's frames on the main thread, continuously or on request as a
// GLSurfaceView does, and shows the input's frame fitted to the view. No GL is drawn.
package cn.ezandroid.ezfilter.core.environment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ezandroid.ezfilter.core.RenderPipeline;

public class SurfaceFitView extends View {

    public enum ScaleType {
        FIT_CENTER
    }

    private static final int FRAME_DELAY_MS = 40;

    private ScaleType scaleType;
    // 0 draws a frame when asked, 1 draws continuously (GLSurfaceView's render modes).
    private int renderMode = 1;
    private RenderPipeline pipeline;
    private Bitmap frame;
    private final Matrix matrix = new Matrix();
    private final Runnable renderFrame = this::renderFrame;

    public SurfaceFitView(Context context) {
        super(context);
    }

    public SurfaceFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        requestRender();
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
        requestRender();
    }

    /** Draws a frame on the main thread; callable from any thread. */
    public void requestRender() {
        removeCallbacks(renderFrame);
        post(renderFrame);
    }

    private void renderFrame() {
        if (pipeline == null) return;
        frame = pipeline.drawFrame();
        invalidate();
        if (renderMode == 1) {
            postDelayed(renderFrame, FRAME_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(renderFrame);
        if (pipeline != null) {
            pipeline.release();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) return;
        RectF src = new RectF(0, 0, frame.getWidth(), frame.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, scaleType == ScaleType.FIT_CENTER ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
        canvas.drawBitmap(frame, matrix, null);
    }
}
