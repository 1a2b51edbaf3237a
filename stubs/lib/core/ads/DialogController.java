// Stand-in for the upgrade (remove ads) dialog of the ads library (lib.core.ads.DialogController,
// also named lib.core.DialogController by its callers). A plain dialog with a message and OK; it
// sells and unlocks nothing.
package lib.core.ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class DialogController {

    public static final String TAG = "upgrade_dialog";

    private DialogController() {
    }

    public static void show(FragmentManager fragmentManager) {
        new UpgradeDialogFragment().show(fragmentManager, TAG);
    }

    public static class UpgradeDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage("Upgrade is not available.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
