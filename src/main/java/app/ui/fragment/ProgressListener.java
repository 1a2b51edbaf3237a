package app.ui.fragment;

import h.a.a.j.h.e;

/**
 * Forwards each player callback and both int values to the handler, and always returns false.
 */
public final class ProgressListener implements e.b {
    public final CameraFilterFragment.PlayerHandler handler;

    public ProgressListener(CameraFilterFragment.PlayerHandler playerHandler) {
        this.handler = playerHandler;
    }

    @Override
    public final boolean a(e eVar, int i2, int i3) {
        this.handler.onPlayerEvent(eVar, i2, i3);
        return false;
    }
}
