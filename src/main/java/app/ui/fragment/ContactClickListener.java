/*
 * On click, opens a feedback message by passing the SettingFragment's activity, that activity's
 * package name and a fixed support address to AppUtils.sendFeedback.
 */
package app.ui.fragment;

import android.app.Activity;
import android.view.View;

import app.util.AppUtils;

public final class ContactClickListener implements View.OnClickListener {
    public final SettingFragment fragment;

    public ContactClickListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.fragment.activity;
        AppUtils.sendFeedback(activity, activity.getPackageName(), "support@contact.example");
    }
}
