// Stand-in for the ad SDK's native ad cache (lib.core.ads.NativeAdManager, also named
// ads.NativeAdManager, lib.ads.manager.NativeAdManager and the obfuscated i.c.a.t0 by its
// callers). No ad is ever loaded, so the list stays empty.
package lib.core.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeAdManager {

    private static NativeAdManager instance;

    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    private NativeAdManager() {
    }

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return Collections.unmodifiableList(nativeAds);
    }

    public List<UnifiedNativeAd> getAds() {
        return getNativeAds();
    }

    /**
     * Null when no ad is held at that index.
     */
    public UnifiedNativeAd getNativeAd(int index) {
        return index >= 0 && index < nativeAds.size() ? nativeAds.get(index) : null;
    }

    public UnifiedNativeAd getAd(int index) {
        return getNativeAd(index);
    }
}
