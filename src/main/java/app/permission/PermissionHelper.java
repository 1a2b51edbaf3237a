/*
 * Runtime permission requests through Dexter. requestPermissions returns true immediately when
 * every permission is already held; otherwise it starts a Dexter check and returns false. The
 * outcome arrives later through PermissionsListener, which either calls the callback with the
 * request code or shows a settings dialog. The preset methods choose permission sets and codes,
 * and each of them passes finishOnDenied as true.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

public class PermissionHelper {

    public static final int REQUEST_CODE = 10;
    public static final int SETTINGS_REQUEST_CODE = 1000;

    /**
     * Only media requests use 30; camera/audio and storage both report 10, so a shared callback
     * cannot tell those two apart by code.
     */
    private static final int MEDIA_REQUEST_CODE = 30;

    public static boolean requestMediaPermissions(Activity activity, PermissionCallback callback) {
        // API levels above Q (29) skip WRITE_EXTERNAL_STORAGE; earlier levels request four
        // permissions.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return requestPermissions(MEDIA_REQUEST_CODE, activity, callback, true,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            );
        }
        return requestPermissions(MEDIA_REQUEST_CODE, activity, callback, true,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        );
    }

    public static boolean requestCameraAndAudio(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_CODE, activity, callback, true,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        );
    }

    public interface PermissionCallback {
        void onGranted(int requestCode);
    }

    /**
     * An empty permission list counts as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean requestPermissions(int requestCode, Activity activity, PermissionCallback callback, boolean finishOnDenied, String... permissions) {
        if (hasPermissions(activity.getApplicationContext(), permissions)) {
            return true;
        }

        MultiplePermissionsListener listener = new PermissionsListener(callback, requestCode, activity, finishOnDenied);
        PermissionRequestErrorListener errorListener = new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // On a Dexter error only a toast is shown; the callback is not called.
                Toast.makeText(activity.getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        };

        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(listener)
                .withErrorListener(errorListener)
                .onSameThread()
                .check();
        // False means the result will come through the listener, not that permissions were denied.
        return false;
    }


    public static boolean requestStorage(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_CODE, activity, callback, true,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }



}
