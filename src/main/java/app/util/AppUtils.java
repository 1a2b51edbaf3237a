/*
 * Holds stateless helpers used by several screens. The feedback and share helpers build intents
 * from the app's visible label and package name. The banner helper passes straight to
 * AdController. populateNativeAd registers each asset view of a UnifiedNativeAdView by its layout
 * id, fills it or hides it, and binds the ad last.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videomaker.effects.glitchvideo.R;

import lib.core.ads.AdController;

/**
 * App-wide helpers for the settings rows (feedback mail, sharing the app) and the ad slots.
 */
public class AppUtils {

    /**
     * Prefix of the store page; shareApp appends the running package name.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens an email to address, its subject naming the app and its package. Without an email app
     * only a toast is shown.
     */
    public static void sendFeedback(Activity activity, String packageName, String address) {
        // ACTION_SENDTO with a mailto: Uri is matched only by apps that handle email addresses.
        // loadLabel gives the app name the user sees.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: "
                + activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " (" + packageName + ")");
        // startActivity throws ActivityNotFoundException when no installed app accepts the intent.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the app's store link as plain text through the system chooser.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + activity.getPackageName());
        // The chooser lets the user pick the target app each time, even if one is set as the
        // default.
        activity.startActivity(Intent.createChooser(intent, "Share app"));
    }

    public static void loadBannerAd(Activity activity, FrameLayout bannerContainer) {
        AdController.loadBanner(activity, bannerContainer);
    }

    /**
     * Fills adView's asset views from nativeAd and binds it, as the home screen does with its own
     * ad view.
     */
    public static void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        // The media view has to be registered before setNativeAd so the ad's media can be placed
        // in it. CENTER_CROP fills the view and may cut the image edges.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Every asset view is looked up by id in adView's layout. The layout must hold all of
        // these ids, or the casts and calls below fail.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon is optional; INVISIBLE keeps its space, so the layout does not shift.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser share a slot. With a rating, the stars show and the advertiser is
        // GONE. Without one, the stars are GONE and the advertiser shows, or stays INVISIBLE if
        // the ad has none.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // Binding comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
