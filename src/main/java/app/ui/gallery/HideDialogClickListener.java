/*
 * On any click, this dismisses the dialog given at construction; it calls dismiss, not hide.
 */
package app.ui.gallery;

import android.app.Dialog;
import android.view.View;

public final class HideDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

	public HideDialogClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View it) {
        this.dialog.dismiss();
    }
}
