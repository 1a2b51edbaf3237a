// Stand-in for the renderer library EZFilter's player interface (cn.ezandroid.ezfilter, served by
// no registry): a video input's player and the listeners it reports to on the main thread.
package cn.ezandroid.ezfilter.video.player;

public interface IMediaPlayer {

    void pause();

    void resume();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }

    interface OnErrorListener {
        /** what and extra as android.media.MediaPlayer reports them; true when handled. */
        boolean onError(IMediaPlayer player, int what, int extra);
    }
}
