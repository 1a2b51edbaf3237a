// Stand-in for the renderer library EZFilter's entry point (cn.ezandroid.ezfilter, served by no
// registry): builds a pipeline from a photo, a video or the camera through the given filters into
// a SurfaceFitView. No GL is drawn; see RenderPipeline.
package cn.ezandroid.ezfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import cn.ezandroid.ezfilter.camera.CameraInput;
import cn.ezandroid.ezfilter.core.GLRender;
import cn.ezandroid.ezfilter.core.InputRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.core.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.image.BitmapInput;
import cn.ezandroid.ezfilter.media.record.OffscreenRecorder;
import cn.ezandroid.ezfilter.video.VideoInput;
import cn.ezandroid.ezfilter.video.player.IMediaPlayer;

public final class EZFilter {

    private EZFilter() {
    }

    public static Builder input(Bitmap bitmap) {
        return new Builder(bitmap, null, 0);
    }

    public static Builder input(Uri video) {
        return new Builder(null, video, 0);
    }

    /** The camera with android.hardware.Camera's id (0 the first, usually the back camera). */
    public static Builder inputCamera(int cameraId) {
        return new Builder(null, null, cameraId);
    }

    public static final class Builder {
        private final Bitmap bitmap;
        private final Uri video;
        private final int cameraId;
        private final List<GLRender> filters = new ArrayList<>();
        private boolean loop;
        private String recordPath;
        private boolean recordAudio;
        private IMediaPlayer.OnPreparedListener preparedListener;
        private IMediaPlayer.OnCompletionListener completionListener;
        private IMediaPlayer.OnErrorListener errorListener;

        private Builder(Bitmap bitmap, Uri video, int cameraId) {
            this.bitmap = bitmap;
            this.video = video;
            this.cameraId = cameraId;
        }

        /** A video input starts over at its end. */
        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder addFilter(GLRender filter) {
            filters.add(filter);
            return this;
        }

        /** Puts an OffscreenRecorder at the end; it writes the input's media whatever the flags. */
        public Builder enableRecord(String outputPath, boolean recordVideo, boolean recordAudio) {
            this.recordPath = outputPath;
            this.recordAudio = recordAudio;
            return this;
        }

        public Builder setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
            this.preparedListener = listener;
            return this;
        }

        public Builder setCompletionListener(IMediaPlayer.OnCompletionListener listener) {
            this.completionListener = listener;
            return this;
        }

        public Builder setErrorListener(IMediaPlayer.OnErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        /** Builds the pipeline, shows it in the view and starts the input, from any thread. */
        public RenderPipeline into(SurfaceFitView view) {
            Context context = view.getContext();
            InputRender input;
            if (bitmap != null) {
                input = new BitmapInput(bitmap);
            } else if (video != null) {
                input = new VideoInput(context, video, loop, preparedListener, completionListener, errorListener);
            } else {
                input = new CameraInput(cameraId);
            }
            OffscreenRecorder recorder = recordPath != null ? new OffscreenRecorder(input, recordPath, recordAudio) : null;
            RenderPipeline pipeline = new RenderPipeline(input, filters, recorder);
            view.setPipeline(pipeline);
            input.start();
            return pipeline;
        }
    }
}
