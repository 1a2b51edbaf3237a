// Stand-in for the renderer library EZFilter (cn.ezandroid.ezfilter, served by no registry): the
// base of every render in a pipeline. No GL is drawn; it keeps a render's size and texture
// coordinates and runs its hooks once per frame.
package cn.ezandroid.ezfilter.core;

import java.nio.FloatBuffer;

public class GLRender {

    protected int width;
    protected int height;
    protected FloatBuffer textureVertices;
    private boolean initialized;

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setTextureVertices(FloatBuffer textureVertices) {
        this.textureVertices = textureVertices;
    }

    public void onInit() {
    }

    public void onPreDraw() {
    }

    public void onDraw() {
    }

    /**
     * One frame: onInit the first time, then onPreDraw and onDraw.
     */
    public void drawFrame() {
        if (!initialized) {
            initialized = true;
            onInit();
        }
        onPreDraw();
        onDraw();
    }
}
