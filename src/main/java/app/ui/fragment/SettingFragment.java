/*
 * Shows the settings screen. It inflates the layout, loads a banner into its container, binds the
 * back button and three option rows, and gives each of them a listener object constructed with
 * this fragment. The methods that take a View match the click-callback signature: they go back
 * through the activity, show the DialogController dialog in the child fragment manager and record
 * an action with AdController, start a feedback message carrying the package name, or share the
 * app through AppUtils.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;
import app.util.AppUtils;
import lib.core.ads.AdController;
import lib.core.ads.DialogController;

public class SettingFragment extends BaseFragment {
    private View feedbackLayout, moreAppLayout, shareAppLayout;
    private ImageView hideButton;

    private void openUpgrade(View view) {
        // Showing the dialog on the child fragment manager ties it to this fragment rather than to
        // the activity.
        DialogController.show(getChildFragmentManager());
        AdController.recordAction();
    }

    private void shareApp(View view) {
        AppUtils.shareApp(activity);
    }

    private void setClickListeners() {
        hideButton.setOnClickListener(new SettingsBackClickListener(this));
        feedbackLayout.setOnClickListener(new ContactClickListener(this));
        moreAppLayout.setOnClickListener(new ResetClickListener(this));
        shareAppLayout.setOnClickListener(new RateClickListener(this));
    }

    private void initViews(View view) {
        FrameLayout bannerAdView = view.findViewById( R.id.admobBanner );
        AppUtils.loadBannerAd(this.activity, bannerAdView);
        this.hideButton = view.findViewById(R.id.imgHideSetting);
        this.feedbackLayout = view.findViewById(R.id.layoutFeedback);
        this.moreAppLayout = view.findViewById(R.id.layoutMoreApp);
        this.shareAppLayout = view.findViewById(R.id.layoutShareApp);
    }

    private void handleBack(final View view) {
        this.activity.onBackPressed();
    }

    private void sendFeedbackEmail(View view) {
        // Passes the app's package name along with a fixed support address.
        AppUtils.sendFeedback(activity, activity.getPackageName(), "support@apps.example");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate( R.layout.fragment_setting, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views must be bound first, because setClickListeners dereferences the fields that
        // initViews fills.
        initViews(view);
        setClickListeners();
    }

    public void onBackClick(View view) {
        this.activity.onBackPressed();
    }

    public void openUpgradeDialog(View view) {
        DialogController.show(getChildFragmentManager());
        AdController.recordAction();
    }

    public void onFeedbackClick(View view) {
        AppUtils.sendFeedback(activity, activity.getPackageName(), "support@apps.example");
    }

    public void rateApp(View view) {
        AppUtils.shareApp(this.activity);
    }
}
