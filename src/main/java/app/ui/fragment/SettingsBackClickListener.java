/*
 * Leaves the settings screen on click by calling the activity's onBackPressed, which takes the
 * same path as the system back key.
 */
package app.ui.fragment;

import android.view.View;

public final class SettingsBackClickListener implements View.OnClickListener {
    public final SettingFragment fragment;

    public SettingsBackClickListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.activity.onBackPressed();
    }
}
