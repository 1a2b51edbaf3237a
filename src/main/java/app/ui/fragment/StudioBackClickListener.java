/*
 * Set on StudioFragment's hide button. A click calls the activity's onBackPressed and leaves the
 * studio as the back key would.
 */
package app.ui.fragment;

import android.view.View;

public final class StudioBackClickListener implements View.OnClickListener {
    public final StudioFragment fragment;

    public StudioBackClickListener(StudioFragment studioFragment) {
        this.fragment = studioFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.activity.onBackPressed();
    }
}
