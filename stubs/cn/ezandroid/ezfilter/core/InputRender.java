// Stand-in for the renderer library EZFilter's start point (cn.ezandroid.ezfilter, served by no
// registry): the input a pipeline's filters are drawn over (a photo, a video or the camera).
package cn.ezandroid.ezfilter.core;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public abstract class InputRender {

    /** Starts handing on frames; the pipeline calls it once. */
    public void start() {
    }

    /** The frame to show now, or null when there is none to show. */
    public abstract Bitmap getFrame();

    /** The current frame for a capture, or null. */
    public Bitmap captureFrame() {
        return getFrame();
    }

    /** Writes the input's media (the photo, the video file, the camera's frame) to the file. */
    public abstract void writeMedia(File file) throws IOException;

    public void release() {
    }
}
