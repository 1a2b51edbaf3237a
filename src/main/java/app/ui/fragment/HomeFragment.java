/*
 * Home screen with four image buttons and an optional native ad. Camera and gallery clicks go
 * through PermissionHelper before opening the camera fragment or the media picker, while setting
 * and studio clicks add their fragments through MainActivity and request an interstitial. A picked
 * file returns through onActivityResult, where its extension decides whether the effects fragment
 * opens in video or photo mode. onViewCreated fills the ad, then looks up the buttons, then makes
 * this fragment their one click listener.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bs.mygallery.ui.activity.MediaPickerActivity;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;
import app.permission.PermissionHelper;
import lib.core.ads.AdController;
import lib.core.ads.NativeAdManager;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in initViews; they are null until onViewCreated has run.
     */
    private ImageView settingButton, studioButton, galleryButton, cameraButton;

    public HomeFragment() {
    }

    /**
     * Adds CameraFilterFragment2 through MainActivity; the cast requires the host activity to be a
     * MainActivity.
     */
    private void openCamera() {
        ((MainActivity)activity).addFragment(new CameraFilterFragment2());
    }

    private void openGallery() {
        // The picker's result comes back under MainActivity.PICK_MEDIA_REQUEST and reaches
        // onActivityResult below; the interstitial request follows the picker launch.
        MediaPickerActivity.start(activity, 1, 0, MainActivity.PICK_MEDIA_REQUEST);
        AdController.showInterstitial(20);
    }

    /**
     * Callbacks handed to PermissionHelper; each ignores requestCode and runs the same action as a
     * direct click.
     */
    private void onCameraPermission(int requestCode) {
        openCamera();
    }

    private void onGalleryPermission(int requestCode) {
        openGallery();
    }

    /**
     * Case-insensitive suffix test against the list below. Example: "Trip.MP4" lowercases to
     * "trip.mp4", which ends with "mp4", so it returns true; "a.txt" matches nothing and returns
     * false.
     */
    private boolean isVideoFile(String name) {
        String lowerCaseName = name.toLowerCase();
        String videoFormat = "mpeg, mpg, mp4, m4v, mov, 3gp, 3gpp, 3g2, 3gpp2, mkv, webm, ts, avi";
        // The list has a space after each comma, so every piece is trimmed before the suffix test;
        // untrimmed, " mp4" would never match.
        String[] split = videoFormat.split(",");
        for (String s : split) {
            if (lowerCaseName.endsWith(s.trim()))
                return true;
        }
         return false;
    }

    private boolean isImageFile(String name) {
        String lowerCaseName = name.toLowerCase();
        // Same suffix test as isVideoFile; this list has no spaces, so trim changes nothing here.
        String imageFormat = "jpeg,jpg,png,gif,bmp,webp";
        String[] split = imageFormat.split(",");
        for (String s : split) {
            if (lowerCaseName.endsWith(s.trim()))
                return true;
        }
         return false;
    }

    /**
     * Fills the home ad slot from the first ad held by NativeAdManager; with no ads it returns
     * before touching the layout, so the ad view keeps its layout visibility.
     */
    private void populateNativeAd(View view) {

        // check if we have any native ad in list
        if (NativeAdManager.getInstance().getAds().isEmpty()) return;

        // load native ad from list
        UnifiedNativeAd nativeAd = NativeAdManager.getInstance().getAd(0);

        // populate native ad layout
        UnifiedNativeAdView adView = view.findViewById(R.id.ad_view_home);
        adView.setVisibility(View.VISIBLE);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // Each asset view is registered with the ad view first, so the getters below return those
        // same views for filling.
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image nativeAdImage = nativeAd.getIcon();
        // An ad without an icon makes the icon INVISIBLE, so its space in the layout is kept.
        if(nativeAdImage == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAdImage.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // At most one of rating and advertiser is shown: a rating wins; else the advertiser is
        // shown if non-null, else the advertiser slot stays INVISIBLE, holding its space.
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

        // The ad is attached only after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onClick(View view) {
        // Only the four home buttons have cases; any other id does nothing.
        switch(view.getId()) {
            case R.id.imgCameraHome:
                // A true return opens the camera at once; otherwise the passed onCameraPermission
                // is the route to openCamera.
                if (PermissionHelper.requestMediaPermissions(activity, this::onCameraPermission)) {
                    openCamera();
                }

                break;
            case R.id.imgGalleryHome:
                if(PermissionHelper.requestMediaPermissions(activity, this::onGalleryPermission)) {
                    openGallery();
                }

                break;
            // Setting and studio open without a permission check and request an interstitial after
            // the fragment is added.
            case R.id.imgSettingHome:
                ((MainActivity)activity).addFragment(new SettingFragment());
                AdController.showInterstitial(20);
                break;
            case R.id.imgStudioHome:
                ((MainActivity)activity).addFragment(new StudioFragment());
                AdController.showInterstitial(20);
                break;
        }
    }

    /**
     * Must run after initViews; before it the button fields are null.
     */
    private void setupClickListeners() {
        settingButton.setOnClickListener(this);
        studioButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    private void initViews(View v) {
        // The ad is filled from the root view before the buttons are looked up, and does not use
        // the button fields.
        populateNativeAd(v);
        settingButton = v.findViewById(R.id.imgSettingHome);
        studioButton = v.findViewById(R.id.imgStudioHome);
        galleryButton = v.findViewById(R.id.imgGalleryHome);
        cameraButton = v.findViewById(R.id.imgCameraHome);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupClickListeners();
    }

    /**
     * The picker's result, handed on by MainActivity: a picked video or image opens the effects
     * screen in video or photo mode; other files are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data or no path, returns without opening anything.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra(MediaPickerActivity.EXTRA_PATH);
        if (path == null) {
            return;
        }
        // Video is tested before image, and a path matching neither opens nothing. Example:
        // "clip.mp4" opens MODE_VIDEO, while "Photo.JPG" lowercases to "photo.jpg" and opens
        // MODE_PHOTO.
        if (isVideoFile(path)) {
            ((MainActivity) activity).addFragment(CameraFilterFragment.newInstance(CameraFilterFragment.MODE_VIDEO, path));
        } else if (isImageFile(path)) {
            ((MainActivity) activity).addFragment(CameraFilterFragment.newInstance(CameraFilterFragment.MODE_PHOTO, path));
        }
    }
}
