/*
 * Fixture that starts MainActivity on its home screen and offers chainable steps: grant
 * permissions and click a view, then drain the main looper. It also gives the fragment in the
 * myLayout container and the next activity the app started.
 */
package app.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.videomaker.effects.glitchvideo.R;

import org.robolectric.Robolectric;

/** MainActivity on its home screen, driven by taps as a user would. */
class HomeDriver {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    HomeDriver grant() {
        // Granting first lets the home buttons skip the permission request; PermissionJobTest
        // leaves this out to reach the denial path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return this;
    }

    HomeDriver click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return this;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    Intent next() {
        // Robolectric removes the intent from its queue, so each call returns the following
        // started activity, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
