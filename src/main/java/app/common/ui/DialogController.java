package app.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.videomaker.effects.glitchvideo.R;

/**
 * Dialogs of the permission flow.
 */
public class DialogController {

    /**
     * Tells that a permission was denied. "Go to settings" opens the app's system settings page
     * with startActivityForResult(requestCode); the other button runs listener.
     */
    public static void showSettingsDialog(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_needed)
                .setMessage(R.string.permission_settings_message)
                .setCancelable(false)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
