// Stand-in for the ad SDK's interstitial and banner controller (lib.core.ads.AdController, also
// named ads.AdController, lib.ads.manager.AdController and lib.core.AdController by its callers).
// No ad is ever loaded or shown: it only counts the actions that would have shown one.
package lib.core.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public final class AdController {

    private static int actionCount = 0;

    private AdController() {
    }

    /**
     * Counts the action that would show an interstitial; with no ad loaded nothing is shown.
     * reset() starts the count again.
     */
    public static void showInterstitial(int percent) {
        recordAction(percent);
    }

    public static void recordAction(int percent) {
        actionCount++;
    }

    public static void recordAction() {
        actionCount++;
    }

    public static void recordOpen(int percent) {
        recordAction(percent);
    }

    public static void reset() {
        actionCount = 0;
    }

    /**
     * No banner is loaded: the frame is left empty.
     */
    public static void loadBanner(Activity activity, FrameLayout container) {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
