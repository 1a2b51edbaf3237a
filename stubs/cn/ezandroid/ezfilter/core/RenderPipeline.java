// Stand-in for the renderer library EZFilter's pipeline (cn.ezandroid.ezfilter, served by no
// registry): an input, its filter chain and, when recording is enabled, the recorder at the end.
// Each frame runs every render's hooks; no GL is drawn, so the frame shown and captured is the
// input's own.
package cn.ezandroid.ezfilter.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.camera.capture.BitmapLoader;

public class RenderPipeline {

    private final InputRender input;
    private final List<GLRender> filters = new CopyOnWriteArrayList<>();
    private final GLRender endPoint;

    public RenderPipeline(InputRender input, List<GLRender> filters, GLRender endPoint) {
        this.input = input;
        this.filters.addAll(filters);
        this.endPoint = endPoint;
    }

    /** The filters in drawing order, then the end point (the recorder) when there is one. */
    public List<GLRender> getRenders() {
        List<GLRender> renders = new ArrayList<>(filters);
        if (endPoint != null) {
            renders.add(endPoint);
        }
        return renders;
    }

    public void addFilter(GLRender filter) {
        filters.add(filter);
    }

    public void removeFilter(GLRender filter) {
        filters.remove(filter);
    }

    public InputRender getStartPoint() {
        return input;
    }

    /**
     * Hands the input's current frame to the callback on the caller's thread. withFilters asks for
     * the filtered frame; the stand-in draws no GL, so it is the input's frame either way.
     */
    public void capture(BitmapLoader.BitmapCallback callback, boolean withFilters) {
        callback.onBitmapReady(input.captureFrame());
    }

    /** Draws one frame through every render and returns the input's frame to show. */
    public Bitmap drawFrame() {
        for (GLRender render : getRenders()) {
            render.drawFrame();
        }
        return input.getFrame();
    }

    public void release() {
        input.release();
    }
}
