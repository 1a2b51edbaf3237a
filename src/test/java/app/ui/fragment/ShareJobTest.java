/*
 * Tests the share screen for a photo and for a video, using the StudioKit helpers. For the photo,
 * the screen is rebuilt as after a rotation and must hide the play and YouTube controls and show
 * the 16x8 file. A tap on it opens PreviewActivity with the path. Each social row toasts
 * need_install_app until its package is installed and then sends the file to that package. The
 * video test covers YouTube sharing, playback and the home button, which clears the back stack.
 */
package app.ui.fragment;

import static app.ui.fragment.StudioKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bs.videoeffects.ui.activity.PreviewActivity;
import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    private static void install(String pkg) {
        // A PackageInfo holding only the package name is what this test registers to make an app
        // count as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    /** Shares to the app when it is installed, else toasts need_install_app. */
    private static void shareTo(int button, String pkg, String type) {
        // First click while the app is missing: expect the toast and no started activity.
        click(button);
        assertEquals(a.getString(R.string.need_install_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        install(pkg);
        // After installing, the same click must produce a send intent aimed at pkg, with the given
        // MIME type and an EXTRA_STREAM attached.
        click(button);
        Intent send = chosen();
        assertEquals(pkg, send.getPackage());
        assertEquals(type, send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static boolean wide(Drawable d) {
        // True only for a 2:1 drawable, such as the 16x8 file; a square placeholder fails.
        return d.getIntrinsicWidth() == 2 * d.getIntrinsicHeight();
    }

    @Test
    public void photoIsShownOpenedAndShared() throws Exception {
        start();
        String path = photo("Shot", 1000);
        a.showFragment(ShareFragment.newInstance(path, false));
        idle();
        c.recreate(); // rotated: the system rebuilds the screen through the empty constructor
        a = c.get();
        idle();
        assertTrue(top() instanceof ShareFragment);
        assertEquals(View.GONE, a.findViewById(R.id.img_play).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_youtube).getVisibility());
        // The drawable may change only after a delay, so the loop polls up to 100 times at 20 ms,
        // draining the looper each time, until the wide image appears.
        ImageView shown = a.findViewById(R.id.img_photo);
        // The 16x8 file, not the square placeholder, fitted into the view.
        for (int i = 0; i < 100 && !wide(shown.getDrawable()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(wide(shown.getDrawable()));

        click(shown);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The photo path travels to PreviewActivity under KEY_PHOTO_PATH.
        assertEquals(path, preview.getStringExtra("KEY_PHOTO_PATH"));

        shareTo(R.id.layout_instagram, "com.instagram.android", "image/*");
        shareTo(R.id.layout_facebook, "com.facebook.katana", "image/*");
        shareTo(R.id.layout_twitter, "com.twitter.android", "image/*");
        shareTo(R.id.layout_pinterest, "com.pinterest", "image/*");
        // The more row sends without a target package, leaving the choice of app to the user.
        click(R.id.layout_more);
        Intent more = chosen();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertNull(more.getPackage());

        click(R.id.btn_back);
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void videoIsPlayedSharedAndGoesHome() throws Exception {
        start();
        String path = video("Take", 1000);
        // true opens the share screen in video mode, which shows the play control and the YouTube
        // row.
        a.showFragment(ShareFragment.newInstance(path, true));
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_play).getVisibility());
        shareTo(R.id.layout_youtube, "com.google.android.youtube", "video/*");

        // Tapping the video opens DisplayVideoFragment, and back returns to the share screen.
        click(R.id.img_photo);
        assertTrue(top() instanceof DisplayVideoFragment);
        back();
        assertTrue(top() instanceof ShareFragment);
        click(R.id.img_home);
        assertTrue(top() instanceof HomeFragment);
        // Going home leaves no back-stack entries.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }
}
