// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd of play-services-ads (not
// served; obfuscated i.g.b.b.b.c0.i_2): the assets the ad views show. No ad is ever loaded, so no
// instance exists.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
