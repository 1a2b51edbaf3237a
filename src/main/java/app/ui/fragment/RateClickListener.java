/*
 * On click, passes the SettingFragment's activity to AppUtils.shareApp, so this settings row
 * starts the app-sharing flow.
 */
package app.ui.fragment;

import android.view.View;

import app.util.AppUtils;

public final class RateClickListener implements View.OnClickListener {
    public final SettingFragment fragment;

    public RateClickListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.shareApp(this.fragment.activity);
    }
}
