// Stand-in for com.halilibo.bettervideoplayer.BetterVideoCallback of the BetterVideoPlayer library
// (not served; obfuscated i.h.a.a): the player's events, as DisplayVideoFragment receives them.
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {

    void onStarted(BetterVideoPlayer player);

    void onBuffering(int percent, BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);

    void onError(BetterVideoPlayer player, Exception e);

    void onSeekComplete(int position);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onCompletion(BetterVideoPlayer player);

    void onReleased(BetterVideoPlayer player);
}
