/*
 * On click, swaps the current screen for a new HomeFragment through MainActivity.replaceFragment.
 * The host activity must be a MainActivity, or the cast throws ClassCastException.
 */
package app.ui.fragment;

import android.view.View;

import com.bs.videoeffects.ui.activity.MainActivity;

public final class HomeClickListener implements View.OnClickListener {
    public final DisplayVideoFragment fragment;

    public HomeClickListener(DisplayVideoFragment displayVideoFragment) {
        this.fragment = displayVideoFragment;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.fragment.activity).replaceFragment(new HomeFragment());
    }
}
