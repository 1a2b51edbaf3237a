/*
 * Routes a click to the host activity's back handling, so the DisplayVideoFragment screen is left
 * as the system back key would leave it.
 */
package app.ui.fragment;

import android.view.View;

public final class BackClickListener2 implements View.OnClickListener {
    public final DisplayVideoFragment fragment;

    public BackClickListener2(DisplayVideoFragment displayVideoFragment) {
        this.fragment = displayVideoFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.activity.onBackPressed();
    }
}
