/*
 * Exercises MainActivity's camera-filter screen and video player. A picked file is fed straight
 * into onActivityResult, the guide is dismissed with back presses, and controls are clicked while
 * the main looper's clock is stepped. Preparation and playback come from ShadowMediaPlayer media
 * info, so a file without it never becomes ready. Recording and capture are checked by counting
 * .mp4 and .jpg files in the app folders before and after. Real sleeps sit where the screen's own
 * timing guards must pass, separate from looper time.
 */
package app.ui.fragment;

import static android.graphics.Bitmap.Config.ARGB_8888;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bs.mygallery.ui.activity.MediaPickerActivity;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import app.effects.AppPaths;

/** Jobs 7 (record a video), 8 (gallery video) and 16 (play a video), from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own fully set-up activity.
     */
    final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity a = c.get();

    /**
     * Advances the looper clock by ms and runs what falls due; 0 runs only the tasks due now.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View v(int id) {
        return a.findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle(0);
    }

    /**
     * Idles first so pending fragment transactions commit before the lookup.
     */
    Fragment top() {
        idle(0);
        return a.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    String videoError() {
        return a.getString(R.string.video_error);
    }

    static int count(String dir) {
        // Counts .mp4 names in Video and .jpg names in any other folder; a missing folder lists
        // null and counts 0.
        String[] names = new File(AppPaths.baseDir, "GlitchVideoEffects/" + dir).list((d, n) -> n.endsWith(dir.equals("Video") ? ".mp4" : ".jpg"));
        return names == null ? 0 : names.length;
    }

    /** A small JPEG; when duration > 0 the player knows it and prepares it 1 s after opening. */
    static String file(String name, int duration) throws Exception {
        // Written in the base folder, outside the app's own folders, so count() does not see it.
        File f = new File(AppPaths.baseDir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Without media info the shadow player cannot prepare the file, which the error tests rely
        // on.
        if (duration > 0) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 1000));
        return f.getPath();
    }

    /** The picker's result as MainActivity gets it; waits for the video thread. */
    void pick(String path) throws Exception {
        // onActivityResult is not public, so it is called by reflection with request code 17,
        // RESULT_OK and the path extra.
        Method m = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(a, 17, Activity.RESULT_OK, new Intent().putExtra(MediaPickerActivity.EXTRA_PATH, path));
        idle(0);
        // Polls every 5 ms until no PlayerHandler thread is alive, so the player's setup is
        // finished before the test goes on.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof CameraFilterFragment.PlayerHandler))
            Thread.sleep(5);
        idle(0);
    }

    void closeGuide() {
        // Seven back presses, then one idle so the resulting fragment changes settle.
        for (int i = 0; i < 7; i++) a.onBackPressed();
        idle(0);
    }

    @Test
    public void recordsVideo() throws Exception {
        // A photo is picked, which needs no media info.
        pick(file("p.jpg", 0));
        closeGuide();
        click(R.id.imgRecord);
        // The record control is checked by the resource its drawable was created from.
        assertEquals(R.drawable.ic_recor_none, shadowOf(((ImageView) v(R.id.imgRecord)).getDrawable()).getCreatedFromResId());
        int n = count("Video");
        click(R.id.imgSwitchVideo);
        click(R.id.imgCamera);
        click(R.id.imgCamera); // a stop within 1.5 s of the start is ignored
        TextView timer = (TextView) v(R.id.tvRecordVideo);
        // 3.1 s of looper time moves the timer to 00:03.
        idle(3100);
        assertTrue(timer.isShown());
        assertEquals("00:03", timer.getText().toString());
        // Waits 1.6 s of real time, past the 1.5 s window, before the stop.
        Thread.sleep(1600);
        click(R.id.imgCamera);
        assertFalse(timer.isShown());
        click(R.id.imgCamera); // a start within 1.5 s of the stop is ignored
        assertFalse(timer.isShown());
        assertFalse(top() instanceof ShareFragment);
        // The share screen appears only after 500 ms of looper time, and the new .mp4 is counted
        // then.
        idle(500);
        assertTrue(top() instanceof ShareFragment);
        assertEquals(n + 1, count("Video"));
    }

    @Test
    public void leavingMidRecordingFinishesTheFile() throws Exception {
        pick(file("p.jpg", 0));
        closeGuide();
        int n = count("Video");
        click(R.id.imgCamera);
        TextView timer = (TextView) v(R.id.tvRecordVideo);
        Thread.sleep(1600);
        a.onBackPressed(); // closes the glitch panel
        // The second back asks to leave; confirming goes to Home, and the take still ends up as
        // one more .mp4.
        a.onBackPressed();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        assertTrue(top() instanceof HomeFragment);
        assertEquals(n + 1, count("Video"));
        // Every dialog shown during the test has been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        idle(3000);
        assertEquals("00:00", timer.getText().toString()); // the timer stopped with the take
    }

    @Test
    public void galleryVideo() throws Exception {
        String path = file("v.mp4", 5000);
        Bitmap frame = Bitmap.createBitmap(8, 8, ARGB_8888);
        // One frame for each ms of the 5 s clip, keyed in microseconds, so any frame request in
        // range gets a bitmap.
        for (long ms = 0; ms < 5000; ms++) ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        pick(path);
        idle(1000); // prepared
        closeGuide();
        // Once prepared, the filter panel shows and the controls act without error toasts.
        assertTrue(v(R.id.rvFilter).isShown());
        click(R.id.img_shuffle);
        assertTrue(v(R.id.seekbarGlitch).isShown());
        click(R.id.imgGlitchFx);
        assertFalse(v(R.id.rvFilter).isShown());
        assertEquals(0, ShadowToast.shownToastCount());
        int n = count("Photo");
        // A photo capture adds one .jpg and opens the share screen; back returns to the camera
        // screen for a video take.
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        assertTrue(top() instanceof ShareFragment);
        assertEquals(n + 1, count("Photo"));
        a.onBackPressed();
        n = count("Video");
        click(R.id.imgSwitchVideo);
        click(R.id.imgCamera);
        Thread.sleep(1600);
        click(R.id.imgCamera);
        idle(500);
        assertTrue(top() instanceof ShareFragment);
        assertEquals(n + 1, count("Video"));
    }

    @Test
    public void videoErrors() throws Exception {
        String bad = file("bad.mp4", 0);
        pick(bad);
        // bad.mp4 has no media info, so the player never prepares it.
        assertTrue(top() instanceof CameraFilterFragment); // the guide shows: leaving waits
        closeGuide();
        assertEquals(videoError(), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof HomeFragment);
        ShadowToast.reset();
        pick(bad); // the guide was seen: leaves at once
        assertEquals(videoError(), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof HomeFragment);
        ShadowToast.reset();
        pick(file("v.mp4", 5000)); // until prepared, panels and capture show video_error
        click(R.id.imgGlitchFx);
        click(R.id.img_shuffle);
        click(R.id.imgCamera);
        // Each of the three taps before preparation shows one video_error toast, and the glitch
        // tap left the filter panel shown.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(videoError(), ShadowToast.getTextOfLatestToast());
        assertTrue(v(R.id.rvFilter).isShown());
        // After the 1 s delay the player is ready: the same tap hides the panel and no fourth
        // toast appears.
        idle(1000);
        click(R.id.imgGlitchFx);
        assertFalse(v(R.id.rvFilter).isShown());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void playsVideo() throws Exception {
        String path = file("v.mp4", 9000);
        a.addFragment(ShareFragment.newInstance(path, true));
        idle(0);
        // The photo view on the share screen opens the player; 1 s later it is prepared and
        // playing.
        click(R.id.img_photo);
        idle(1000);
        BetterVideoPlayer player = (BetterVideoPlayer) v(R.id.betterVideo);
        assertTrue(player.isPlaying());
        // The display name is the file name with its extension.
        assertEquals("v.mp4", ((TextView) v(R.id.tvNameDisplayVideo)).getText().toString());
        idle(2000);
        // Pausing after 2 s of play; the position read then must stay the same through 3 s paused
        // and 600 ms after resume.
        c.pause();
        int at = player.getCurrentPosition();
        assertTrue(at >= 2000);
        idle(3000);
        c.resume();
        idle(600);
        assertEquals(at, player.getCurrentPosition());
        click(R.id.imgHideDisplayVideo);
        assertTrue(top() instanceof ShareFragment);
        click(R.id.img_photo);
        click(R.id.imgHomeDisplayVideo);
        assertTrue(top() instanceof HomeFragment);
        // Going Home clears the back stack entirely.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // A file the player cannot prepare makes the display fragment go straight back to Home
        // with the video_error toast.
        a.addFragment(DisplayVideoFragment.newInstance(file("bad.mp4", 0), "bad", false));
        assertTrue(top() instanceof HomeFragment);
        assertEquals(videoError(), ShadowToast.getTextOfLatestToast());
    }
}
