/*
 * Dialog click handler that finishes the listener's activity only when that listener was built
 * with finishOnDenied; otherwise the click does nothing.
 */
package app.permission;

import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final PermissionsListener listener;

    public FinishOnClickListener(PermissionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (listener.finishOnDenied) {
            listener.activity.finish();
        }
    }
}
