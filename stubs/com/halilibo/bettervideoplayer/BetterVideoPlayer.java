// Stand-in for com.halilibo.bettervideoplayer.BetterVideoPlayer of the BetterVideoPlayer library
// (not served): a layout view that plays one file with android.media.MediaPlayer on a
// SurfaceView and reports its events to a BetterVideoCallback on the main thread. A tap toggles
// the (not drawn) controls.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Plays one file through a MediaPlayer shown on its SurfaceView. setSource releases any earlier
 * player and prepares the new one asynchronously. A seek asked for before preparation is held and
 * applied once the file is prepared. Every event is posted to the main thread, so the callback is
 * read when the post runs. A tap only flips a flag and reports onToggleControls: this stub draws
 * no controls, unlike the library's player, which shows its own playback controls.
 */
public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private BetterVideoCallback callback;
    private boolean autoPlay = false;
    private boolean prepared = false;
    private boolean controlsShown = false;
    private int pendingSeek = -1;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        setOnClickListener(v -> {
            controlsShown = !controlsShown;
            notifyCallback(cb -> cb.onToggleControls(this, controlsShown));
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Prepares the file asynchronously; once prepared it starts when auto-play is on. Any failure
     * reaches the callback's onError.
     */
    public void setSource(String path) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPlayerPrepared());
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> notifyCallback(cb -> cb.onBuffering(percent, this)));
        mediaPlayer.setOnSeekCompleteListener(mp -> notifyCallback(cb -> cb.onSeekComplete(getCurrentPosition())));
        mediaPlayer.setOnCompletionListener(mp -> notifyCallback(cb -> cb.onCompletion(this)));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError(new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            notifyCallback(cb -> cb.onPreparing(this));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void onPlayerPrepared() {
        prepared = true;
        notifyCallback(cb -> cb.onPrepared(this));
        if (pendingSeek >= 0) {
            mediaPlayer.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (autoPlay) {
            start();
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            notifyCallback(cb -> cb.onStarted(this));
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyCallback(cb -> cb.onPaused(this));
        }
    }

    /**
     * Before the file is prepared the position is kept and applied once it is.
     */
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        } else {
            pendingSeek = position;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(pendingSeek, 0);
    }

    public void release() {
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
            // Events still queued from the released player are not reported.
            mainHandler.removeCallbacksAndMessages(null);
            notifyCallback(cb -> cb.onReleased(this));
        }
    }

    private void reportError(Exception e) {
        prepared = false;
        notifyCallback(cb -> cb.onError(this, e));
    }

    /**
     * Callbacks run on the main thread, after the caller has had the chance to set the callback.
     */
    private void notifyCallback(CallbackAction action) {
        mainHandler.post(() -> {
            if (callback != null) {
                action.run(callback);
            }
        });
    }

    private interface CallbackAction {
        void run(BetterVideoCallback callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
