/*
 * Click listener that turns any click into a back press on the multi-select fragment's activity.
 */
package app.ui.fragment;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {

  public final MultiSelectFragment fragment;

  public BackClickListener(MultiSelectFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v)
  {
      fragment.activity.onBackPressed();
  }
}
