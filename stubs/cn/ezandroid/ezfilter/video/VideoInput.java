// Stand-in for the renderer library EZFilter's video input (cn.ezandroid.ezfilter, served by no
// registry): plays the file with android.media.MediaPlayer and reports prepared, completion and
// error on the main thread. A capture takes the frame at the play position with
// MediaMetadataRetriever.
package cn.ezandroid.ezfilter.video;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.ezandroid.ezfilter.core.InputRender;
import cn.ezandroid.ezfilter.video.player.IMediaPlayer;

/**
 * Opens a MediaPlayer on the main thread and reports its prepared, completion and error events
 * through the given listeners. Setup failures reach the error listener as an unknown IO error. The
 * paused flag is kept even before preparation, so a pause called earlier stops playback from
 * starting once prepared. Playback, frame capture and copying all read one source: a file path
 * when the Uri has no scheme or a file scheme, otherwise the content resolver. No frame is given
 * for drawing.
 */
public class VideoInput extends InputRender implements IMediaPlayer {

    private final Context context;
    private final Uri uri;
    private final boolean loop;
    private final OnPreparedListener preparedListener;
    private final OnCompletionListener completionListener;
    private final OnErrorListener errorListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private boolean paused;

    public VideoInput(Context context, Uri uri, boolean loop, OnPreparedListener preparedListener,
                      OnCompletionListener completionListener, OnErrorListener errorListener) {
        this.context = context;
        this.uri = uri;
        this.loop = loop;
        this.preparedListener = preparedListener;
        this.completionListener = completionListener;
        this.errorListener = errorListener;
    }

    /** Opens the player on the main thread, so its callbacks arrive there. */
    @Override
    public void start() {
        mainHandler.post(this::open);
    }

    private void open() {
        player = new MediaPlayer();
        player.setLooping(loop);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (!paused) mp.start();
            if (preparedListener != null) preparedListener.onPrepared(this);
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(this, what, extra));
        try {
            String path = filePath();
            if (path != null) {
                player.setDataSource(path);
            } else {
                player.setDataSource(context, uri);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /** The file path for a plain path or file: Uri, null for a content Uri. */
    private String filePath() {
        String scheme = uri.getScheme();
        if (scheme == null) return uri.toString();
        return ContentResolver.SCHEME_FILE.equals(scheme) ? uri.getPath() : null;
    }

    @Override
    public void pause() {
        paused = true;
        if (prepared && player.isPlaying()) player.pause();
    }

    @Override
    public void resume() {
        paused = false;
        if (prepared && !player.isPlaying()) player.start();
    }

    /** Frames are not decoded for showing; the view stays clear. */
    @Override
    public Bitmap getFrame() {
        return null;
    }

    @Override
    public Bitmap captureFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String path = filePath();
            if (path != null) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(context, uri);
            }
            long positionUs = prepared ? player.getCurrentPosition() * 1000L : 0;
            return retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeMedia(File file) throws IOException {
        String path = filePath();
        try (InputStream in = path != null ? new FileInputStream(path) : context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    @Override
    public void release() {
        mainHandler.post(() -> {
            if (player != null) {
                player.release();
                player = null;
                prepared = false;
            }
        });
    }
}
