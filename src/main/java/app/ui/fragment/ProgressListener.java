/*
 * Forwards each player error, with its what and extra codes, to the PlayerHandler's onPlayerEvent.
 * It always returns false, reporting the error as not handled here.
 */
package app.ui.fragment;

import cn.ezandroid.ezfilter.video.player.IMediaPlayer;

public final class ProgressListener implements IMediaPlayer.OnErrorListener {
    public final CameraFilterFragment.PlayerHandler handler;

    public ProgressListener(CameraFilterFragment.PlayerHandler playerHandler) {
        this.handler = playerHandler;
    }

    @Override
    public final boolean onError(IMediaPlayer player, int what, int extra) {
        this.handler.onPlayerEvent(player, what, extra);
        return false;
    }
}
