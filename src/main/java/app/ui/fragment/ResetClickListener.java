/*
 * On click, shows DialogController's dialog in the SettingFragment's child fragment manager, then
 * calls AdController.reset. The dialog is requested before the reset runs.
 */
package app.ui.fragment;

import android.view.View;

import lib.core.ads.AdController;
import lib.core.ads.DialogController;

public final class ResetClickListener implements View.OnClickListener {
    public final SettingFragment fragment;

    public ResetClickListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public final void onClick(View view) {
        DialogController.show(this.fragment.getChildFragmentManager());
        AdController.reset();
    }
}
