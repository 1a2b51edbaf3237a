/*
 * Without granted permissions, tapping camera or gallery on the home screen starts DexterActivity.
 * deny builds that activity from the started intent, checks the three requested permissions and
 * answers that all are denied. The app then shows an alert dialog. Its positive button starts the
 * app's details settings for result with PermissionHelper.SETTINGS_REQUEST_CODE, and its negative
 * button finishes MainActivity, while home stays on top in the meantime.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import app.permission.PermissionHelper;
import com.karumi.dexter.DexterActivity;
import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionJobTest {

    @Test
    public void deniedShowsSettingsDialog() {
        // grant() is left out on purpose, so the click has to request permissions.
        HomeDriver home = new HomeDriver().click(R.id.imgCameraHome);
        deny(home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(home.top() instanceof HomeFragment);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeDriver.idle();
        ShadowActivity.IntentForResult settings = shadowOf(home.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals(Uri.fromParts("package", home.activity.getPackageName(), null), settings.intent.getData());
        assertEquals(PermissionHelper.SETTINGS_REQUEST_CODE, settings.requestCode);

        // The gallery button goes through the same request, this time answered with the negative
        // button.
        home.click(R.id.imgGalleryHome);
        deny(home);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HomeDriver.idle();
        assertTrue(home.activity.isFinishing());
    }

    /** Dexter asks for the media permissions from its own activity; the user denies them. */
    private static void deny(HomeDriver home) {
        // home.next() is the intent MainActivity started for Dexter.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, home.next()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)));
        shadowOf(dexter).getNextStartedActivityForResult(); // the system's permission prompt
        // One PERMISSION_DENIED per requested permission keeps the result array as long as the
        // permission array.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        HomeDriver.idle();
    }
}
