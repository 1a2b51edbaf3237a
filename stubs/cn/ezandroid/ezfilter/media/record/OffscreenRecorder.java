// Stand-in for the renderer library EZFilter's recorder (cn.ezandroid.ezfilter, served by no
// registry): the end point of a pipeline. No frames are encoded: a start writes the input's media
// (the photo as a JPEG, the video file as it is, the camera's last frame) to the output path, and
// a stop reports the file finished once the main thread gets to it, as an encoder's flush would.
// The audio choice is kept but the media is written as it is.
package cn.ezandroid.ezfilter.media.record;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import cn.ezandroid.ezfilter.core.GLRender;
import cn.ezandroid.ezfilter.core.InputRender;

public class OffscreenRecorder extends GLRender {

    private final InputRender input;
    private String outputPath;
    private boolean audioEnabled;
    private RecordListener listener;
    private boolean recording;

    public OffscreenRecorder(InputRender input, String outputPath, boolean audioEnabled) {
        this.input = input;
        this.outputPath = outputPath;
        this.audioEnabled = audioEnabled;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public void enableAudio(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /** False when already recording or the media can't be written to the output path. */
    public boolean startRecording() {
        if (recording) return false;
        try {
            input.writeMedia(new File(outputPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        recording = true;
        if (listener != null) listener.onStart();
        return true;
    }

    public void stopRecording() {
        if (!recording) return;
        recording = false;
        if (listener != null) {
            listener.onStop();
            new Handler(Looper.getMainLooper()).post(listener::onFinish);
        }
    }
}
