/*
 * Opens settings from the home screen and checks each row. Feedback sends a mailto intent, and
 * share wraps a text/plain ACTION_SEND, whose text ends with the package name, in a chooser. More
 * apps shows the upgrade dialog fragment and resets AdController's static actionCount to 0, and
 * the close button returns home. Each click drains the looper before the next started intent is
 * read.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import lib.core.ads.AdController;
import lib.core.ads.DialogController;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void rowsMailShareUpgradeAndBack() throws Exception {
        HomeDriver home = new HomeDriver().click(R.id.imgSettingHome);
        SettingFragment settings = (SettingFragment) home.top();

        Intent mail = home.click(R.id.layoutFeedback).next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@contact.example"), mail.getData());

        Intent chooser = home.click(R.id.layoutShareApp).next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.activity.getPackageName()));

        // actionCount is a static field, so it is read with a null receiver.
        Field count = AdController.class.getDeclaredField("actionCount");
        count.setAccessible(true);
        assertTrue(count.getInt(null) > 0); // opening settings counted an ad action
        home.click(R.id.layoutMoreApp);
        // The upgrade dialog is a child fragment of the settings screen, found by
        // DialogController.TAG.
        DialogFragment upgrade = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag(DialogController.TAG);
        assertTrue(upgrade.getDialog().isShowing());
        // Showing the upgrade dialog resets the action count to zero.
        assertEquals(0, count.getInt(null));

        home.click(R.id.imgHideSetting);
        assertTrue(home.top() instanceof HomeFragment);
    }
}
