/*
 * When the media player reports it is prepared, clears the video error flag on the handler's
 * CameraFilterFragment through the static setVideoError, then logs a debug line.
 */
package app.ui.fragment;

import app.util.Logger;

import cn.ezandroid.ezfilter.video.player.IMediaPlayer;

public final class PreparedListener implements IMediaPlayer.OnPreparedListener {
    public final CameraFilterFragment.PlayerHandler handler;

    public PreparedListener(CameraFilterFragment.PlayerHandler playerHandler) {
        this.handler = playerHandler;
    }

    @Override
    public final void onPrepared(IMediaPlayer player) {
        CameraFilterFragment.setVideoError(this.handler.fragment, false);
        Logger.debug("VideoFilterActivity", "onPrepared");
    }
}
