/*
 * Dexter listener that reports a full grant to the callback with its request code and sends any
 * denial to a settings dialog.
 */
package app.permission;

import android.app.Activity;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.common.ui.DialogController;

import java.util.List;

public final class PermissionsListener implements MultiplePermissionsListener {

    public final boolean finishOnDenied;
    public final Activity activity;
    public final PermissionHelper.PermissionCallback callback;
    public final int requestCode;

    public PermissionsListener(PermissionHelper.PermissionCallback callback, int requestCode, Activity activity, boolean finishOnDenied) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.activity = activity;
        this.finishOnDenied = finishOnDenied;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Continues the request without showing a rationale.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport result) {
        if (result.areAllPermissionsGranted()) {
            // A null callback is allowed; the grant is then accepted silently.
            if (callback != null) {
                callback.onGranted(requestCode);
            }
        } else {

            // Any denied permission leads here; the dialog's FinishOnClickListener reads this
            // listener's finishOnDenied and activity.
            DialogController.showSettingsDialog(activity, PermissionHelper.SETTINGS_REQUEST_CODE, new FinishOnClickListener(this));

        }
    }

}
