package app.ui.fragment;

import h.a.a.j.h.e;

import app.util.Logger;

/**
 * When called, clears the fragment's video error flag through CameraFilterFragment.setVideoError,
 * then logs it.
 */
public final class PreparedListener implements e.c {
    public final CameraFilterFragment.PlayerHandler handler;

    public PreparedListener(CameraFilterFragment.PlayerHandler playerHandler) {
        this.handler = playerHandler;
    }

    @Override
    public final void a(e eVar) {
        CameraFilterFragment.setVideoError(this.handler.fragment, false);
        Logger.debug("VideoFilterActivity", "onPrepared");
    }
}
