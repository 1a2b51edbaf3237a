// Stand-in for com.google.android.gms.ads.formats.NativeAd of play-services-ads (not served):
// only its Image type (obfuscated i.g.b.b.b.c0.a.b), which the ad icon is read from.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
