/*
 * Starts MainActivity under Robolectric and checks that the home screen comes first: a
 * HomeFragment in the main container, all four home buttons shown, and the home ad view present
 * but hidden.
 */
package com.bs.videoeffects.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeScreenWithoutAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs any work the lifecycle posted, such as a deferred fragment
        // commit, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof HomeFragment);
        for (int id : new int[]{R.id.imgCameraHome, R.id.imgGalleryHome, R.id.imgStudioHome, R.id.imgSettingHome}) {
            View button = activity.findViewById(id);
            assertNotNull(button);
            // isShown is true only when the view and all its ancestors are VISIBLE.
            assertTrue(button.isShown());
        }
        View ad = activity.findViewById(R.id.ad_view_home);
        assertNotNull(ad);
        // This passes whether the ad view itself or one of its ancestors is GONE or INVISIBLE.
        assertFalse(ad.isShown());
    }
}
