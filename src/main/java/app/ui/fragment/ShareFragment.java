/*
 * Shows a saved photo or video, with buttons to share it to particular apps or the system share
 * sheet, go back or go home, plus a native ad when one is cached. newInstance stores the path and
 * the video flag in the arguments, onCreate reads them, and onViewCreated calls setupViews to bind
 * the views and load the thumbnail. Every button routes through onClick. App-specific shares first
 * check that the target package is installed, then build a send intent. The static visible flag is
 * true from setupViews until onDestroyView.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.bs.videoeffects.ui.activity.PreviewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import app.permission.BaseFragment;
import app.util.FileUriHelper;
import app.util.MediaUtils;
import lib.core.ads.NativeAdManager;

import java.io.File;

public class ShareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public and static. It is true while a ShareFragment view exists: setupViews sets it and
     * onDestroyView clears it.
     */
    public static boolean visible = false;
    private static final String ARG_FILE_PATH = "ARG_FILE_PATH";
    private static final String ARG_IS_VIDEO = "ARG_IS_VIDEO";
    private ImageView photoView;
    private TextView titleView;
    private String filePath;
    private ImageView playIcon;
    /**
     * This flag picks the share MIME type and the preview path, and decides whether the play icon
     * and upload button appear. It stays false when no arguments were given.
     */
    private boolean isVideo = false;

    public ShareFragment() {
    }

    @SuppressLint("SetTextI18n")
    private void setupViews(View view) {
        visible = true;
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.img_home).setOnClickListener(this);
        view.findViewById(R.id.layout_instagram).setOnClickListener(this);
        view.findViewById(R.id.layout_facebook).setOnClickListener(this);
        view.findViewById(R.id.layout_twitter).setOnClickListener(this);
        view.findViewById(R.id.layout_pinterest).setOnClickListener(this);
        view.findViewById(R.id.layout_more).setOnClickListener(this);
        view.findViewById(R.id.layout_youtube).setOnClickListener(this);

        photoView = view.findViewById(R.id.img_photo);
        titleView = view.findViewById(R.id.tv_title);

        // A null or empty path skips the load and leaves the image view as laid out. Otherwise the
        // memory cache is skipped, all disk variants are cached, and the default drawable shows
        // until the file decodes.
        if (filePath != null && !filePath.equals("")) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);
            Glide.with(activity).load(filePath).apply(options).into(photoView);
        }

        // Joins the save and share strings around a literal " & ". SetTextI18n is suppressed for
        // this concatenation.
        titleView.setText(getString(R.string.save) + " & " + getString(R.string.share));
        loadNativeAd(view);
        photoView.setOnClickListener(this);
        playIcon = view.findViewById(R.id.img_play);
        // The play icon and the upload button appear only for videos.
        playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_youtube).setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    private void shareToApp(String packageName) {
        // Shares straight to the given package when it is installed. Otherwise a toast asks the
        // user to install the app and nothing is sent.
        if (isAppInstalled(packageName, activity.getPackageManager())) {
            shareFile(packageName, activity, new File(filePath), isVideo);
        } else {
            Toast.makeText(getContext(), activity.getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void openPreview() {
        if (isVideo) {
            File video = new File(filePath);

            // If the video file is missing, the tap does nothing.
            if (video.exists()) {
                // open the video
                ((MainActivity) activity).addFragment(DisplayVideoFragment.newInstance(filePath, video.getName(), false));
            }

        } else {
            // open the picture
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up, the photo view animates into PreviewActivity as a shared
                // element named picture; older versions start it without a transition. Both
                // branches pass the path under KEY_PHOTO_PATH.
                Intent intent = new Intent(activity, PreviewActivity.class);
                intent.putExtra("KEY_PHOTO_PATH", filePath);
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, photoView, "picture").toBundle());
            } else {
                Intent intent = new Intent(activity, PreviewActivity.class);
                intent.putExtra("KEY_PHOTO_PATH", filePath);
                startActivity(intent);
            }

        }
    }


    public static void shareFile(String packageName, Context context, File file, boolean isVideo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setPackage(packageName);
        shareIntent.setType(isVideo ? "video/*" : "image/*");
        Uri contentUri = FileUriHelper.getUri(context, file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_picture_to)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void loadNativeAd(View view) {
        // With no cached ads the method returns before touching the ad view, so the view keeps the
        // visibility set in its layout.
        if (NativeAdManager.getInstance().getNativeAds().isEmpty()) {
            return;
        }

        // Uses the ad at index 0 of the manager's cache.
        UnifiedNativeAd nativeAd = NativeAdManager.getInstance().getNativeAd(0);
        UnifiedNativeAdView adView = view.findViewById(R.id.ad_view_home);
        adView.setVisibility(View.VISIBLE);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Each asset view is registered before its content is set, because the casts below read
        // the views back through these getters.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is hidden with INVISIBLE, so its space in the layout is kept.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Star rating and advertiser share one slot. With a rating, the stars show and the
        // advertiser is gone. Without a rating, the stars are gone and the advertiser shows if
        // present; otherwise it turns INVISIBLE.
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

        // The ad is attached last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    private boolean isAppInstalled(String packageName, PackageManager pm) {
        boolean installed = false;

        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the next line means the package is present.
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * The path and type go into the arguments bundle, so they are restored when the system
     * recreates the fragment. onCreate reads them back.
     */
    public static ShareFragment newInstance(String filePath, boolean isVideo) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, filePath);
        args.putBoolean(ARG_IS_VIDEO, isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, filePath stays null and isVideo stays false.
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_FILE_PATH);
            isVideo = getArguments().getBoolean(ARG_IS_VIDEO);
        }
    }

    @Override
    public void onClick(View v) {
        // The cases match the ids given this listener in setupViews. Any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                activity.onBackPressed();
                break;

            case R.id.img_home:
                ((MainActivity) activity).replaceFragment(new HomeFragment());
                break;

            case R.id.img_photo:
                openPreview();
                break;

            case R.id.layout_facebook:
                shareToApp("com.facebook.katana");
                break;

            case R.id.layout_instagram:
                shareToApp("com.instagram.android");
                break;

            case R.id.layout_more:
                // The More option goes to MediaUtils.shareMedia with no target package, so it
                // skips the install check.
                Uri uri = FileUriHelper.getUri(activity, new File(filePath));
                MediaUtils.shareMedia(activity, uri, isVideo);
                break;

            case R.id.layout_pinterest:
                shareToApp("com.pinterest");
                break;

            case R.id.layout_twitter:
                shareToApp("com.twitter.android");
                break;

            case R.id.layout_youtube:
                shareToApp("com.google.android.youtube");
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }


    @Override
    public void onDestroyView() {
        visible = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }
}
