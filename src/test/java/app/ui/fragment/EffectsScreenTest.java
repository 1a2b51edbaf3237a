/*
 * Robolectric tests of the photo-mode effects screen, each starting from a new EffectsScreen. They
 * cover the glitch and filter lists, shuffle, intensity set by seek bar and by horizontal touch,
 * and touch mode through the static GlFilter.ACTIVE_VALUE. They also cover back presses and the
 * exit dialog, a double-tapped capture, the seven-step guide, preview navigation and the private
 * rotation snapping. Private state such as glitchIndex and sliderValue is read reflectively
 * through EffectsScreen.get.
 */
package app.ui.fragment;

import static app.ui.fragment.EffectsScreen.get;
import static app.ui.fragment.EffectsScreen.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.videomaker.effects.glitchvideo.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.filter.GlitchFilter;
import app.ui.gallery.FilterListAdapter;
import video.gl.filter.base.GlFilter;

/** The effects screen (CameraFilterFragment) in photo mode: jobs 4, 5, 6, 9 and 10. */
@RunWith(RobolectricTestRunner.class)
public class EffectsScreenTest {

    /**
     * Binds each position into a newly created holder instead of reading laid-out rows, so labels
     * of rows off the screen are checked as well. Row 0 must read None and row i must read prefix
     * + i, for example GH3.
     */
    private static void labels(RecyclerView rv, String prefix, int count) {
        FilterListAdapter adapter = (FilterListAdapter) rv.getAdapter();
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(count, adapter.getItemCount());
        for (int i = 0; i < count; i++) {
            FilterListAdapter.FilterViewHolder row = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(row, i);
            assertEquals(i == 0 ? "None" : prefix + i, row.nameView.getText().toString());
        }
    }

    private static void tap(RecyclerView rv, int position) {
        // Scrolling first makes the row at position attached; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        rv.scrollToPosition(position);
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static int glitch(EffectsScreen s) throws Exception {
        return (int) get(s.f, "glitchIndex");
    }

    private static float value(Object filter) throws Exception {
        return (float) get(filter, "sliderValue");
    }

    private static void touch(EffectsScreen s, int action, float x) {
        // The event's downTime, eventTime and metaState are 0 and y is fixed at 100; the
        // assertions below depend only on x.
        s.f.requireView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    @Test
    public void glitchPanelListsSwapsSetsIntensityShufflesAndTouchMode() throws Exception {
        // With false the guide is marked as seen, so it does not cover the screen.
        EffectsScreen s = new EffectsScreen(false);
        RecyclerView rv = s.v(R.id.rvFilter);
        s.click(R.id.imgGlitchFx); // open on entry: closes
        assertEquals(View.GONE, rv.getVisibility());
        s.click(R.id.imgGlitchFx);
        // 56 rows: None plus GH1 to GH55.
        labels(rv, "GH", 56);

        // Shuffle draws every glitch but None and the current once; the last left is then chosen
        // from the list, and the next shuffle must still pick another.
        Set<Integer> seen = new HashSet<>();
        // seen starts with the current index, so a shuffle that returns the current glitch fails
        // the add. Each of the 53 shuffles must then produce an index not drawn before.
        seen.add(glitch(s));
        for (int i = 0; i < 53; i++) {
            s.click(R.id.img_shuffle);
            assertTrue(seen.add(glitch(s)));
        }
        // Scans up from 1, skipping None at 0, to the lowest index no shuffle produced.
        int last = 1;
        while (seen.contains(last)) last++;
        // Holding the old filter lets the next checks show that the renderer replaced it rather
        // than adding beside it.
        GlFilter old = s.f.currentGlitchFilter;
        tap(rv, last);
        assertEquals(last, glitch(s));
        assertTrue(s.f.renderer.getRenders().contains(s.f.currentGlitchFilter));
        assertFalse(s.f.renderer.getRenders().contains(old));
        // After a manual choice, shuffle must still avoid the chosen index, and it never returns
        // None.
        s.click(R.id.img_shuffle);
        assertNotEquals(last, glitch(s));
        assertNotEquals(0, glitch(s));

        // GH8 is a GlitchFilter, whose intensity is observable: bar progress/100, touch x/(width/100).
        tap(rv, glitch(s) == 8 ? 31 : 8);
        GlFilter gh = s.f.currentGlitchFilter;
        assertTrue(gh instanceof GlitchFilter && s.f.renderer.getRenders().contains(gh));
        SeekBar bar = s.v(R.id.seekbarGlitch);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A newly chosen GlitchFilter starts at progress 50.
        assertEquals(50, bar.getProgress());
        // Progress 30 gives slider value 30 / 100 = 0.3.
        bar.setProgress(30);
        assertEquals(0.3f, value(gh), 1e-6);
        // step is the display width divided by 100 in whole pixels. For example, a width of 320
        // gives step 3, and x = 61 then maps to progress 20 and value 0.2.
        int step = s.a.getWindowManager().getDefaultDisplay().getWidth() / 100;
        touch(s, MotionEvent.ACTION_DOWN, 20 * step + 1);
        assertEquals(20, bar.getProgress());
        assertEquals(0.2f, value(gh), 1e-6);
        // x far past the width clamps the value to 1, and negative x below clamps the progress to
        // 0.
        touch(s, MotionEvent.ACTION_MOVE, 200 * step);
        assertEquals(1f, value(gh), 1e-6);
        touch(s, MotionEvent.ACTION_MOVE, -50);
        assertEquals(0, bar.getProgress());

        // The first click turns touch mode on with ACTIVE_VALUE 1. A finger down drops it to 0 and
        // lifting restores 1, and a second click leaves it at 0.
        s.click(R.id.imgTouch);
        assertEquals(1, GlFilter.ACTIVE_VALUE);
        touch(s, MotionEvent.ACTION_DOWN, 10);
        assertEquals(0, GlFilter.ACTIVE_VALUE);
        touch(s, MotionEvent.ACTION_UP, 10);
        assertEquals(1, GlFilter.ACTIVE_VALUE);
        s.click(R.id.imgTouch);
        assertEquals(0, GlFilter.ACTIVE_VALUE);
    }

    @Test
    public void filterPanelOneAtATimeBackClosesThenAsksToExit() throws Exception {
        // Checks that only one panel is open at a time, and that back first closes the panel and
        // then asks whether to exit.
        EffectsScreen s = new EffectsScreen(false);
        RecyclerView rv = s.v(R.id.rvFilter);
        s.click(R.id.imgFilter);
        // 59 rows: None plus E1 to E58.
        labels(rv, "E", 59);
        // Taking the filters from filterList before the tap lets the contains checks compare the
        // same objects.
        GlFilter none = s.f.filterList.get(0);
        GlFilter e8 = s.f.filterList.get(8);
        tap(rv, 8);
        assertTrue(s.f.renderer.getRenders().contains(e8));
        assertFalse(s.f.renderer.getRenders().contains(none));
        SeekBar bar = s.v(R.id.seekbarFilter);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Only the filter's own seek bar is shown; the glitch bar stays hidden.
        assertEquals(View.GONE, s.v(R.id.seekbarGlitch).getVisibility());
        bar.setProgress(70);
        assertEquals(0.7f, value(e8), 1e-6);
        // Opening the glitch panel while the filter panel is open makes the same RecyclerView list
        // glitches instead.
        s.click(R.id.imgGlitchFx);
        labels(rv, "GH", 56);

        // The first back press only hides the open panel; the second one shows the exit dialog.
        s.a.onBackPressed();
        idle();
        assertEquals(View.GONE, rv.getVisibility());
        s.a.onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Cancel dismisses the dialog and leaves the effects fragment on top; a later confirm
        // returns to HomeFragment.
        exit.findViewById(R.id.exitCancel).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertSame(s.f, s.top());
        s.a.onBackPressed();
        idle();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.exitOk).performClick();
        idle();
        assertTrue(s.top() instanceof HomeFragment);
    }

    @Test
    public void captureSavesJpegAndOpensShareScreenOnceWithin500ms() throws Exception {
        EffectsScreen s = new EffectsScreen(false);
        s.click(R.id.imgSwitchPhoto);
        s.v(R.id.imgCamera).performClick(); // both taps at once: the save alone lies between them
        // The second tap comes straight after the first, inside the 500 ms window, so only one
        // photo and one share screen may result.
        s.v(R.id.imgCamera).performClick();
        idle();
        File[] files = EffectsScreen.photos();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
        assertTrue(s.top() instanceof ShareFragment);
        // Exactly two back-stack entries show that the share screen was pushed only once.
        assertEquals(2, s.a.getSupportFragmentManager().getBackStackEntryCount());

        // Two captures 510 ms apart within one second keep a file each.
        s.a.onBackPressed();
        // Waiting past 500 ms leaves the double-tap window. The loop then waits until within 100
        // ms of a wall-clock second, so the two captures about 510 ms apart fall in the same
        // second and their file names still have to differ.
        Thread.sleep(510);
        while (System.currentTimeMillis() % 1000 > 100) Thread.sleep(2);
        s.click(R.id.imgCamera);
        s.a.onBackPressed();
        Thread.sleep(510);
        s.click(R.id.imgCamera);
        // Three files: the first capture plus these two.
        assertEquals(3, EffectsScreen.photos().length);
    }

    @Test
    public void guideWalksSevenStepsByNextAndBack() throws Exception {
        // With true the guide flag stays unset, so the ShowcaseView is attached to the decor view.
        EffectsScreen s = new EffectsScreen(true);
        ViewGroup decor = (ViewGroup) s.a.getWindow().getDecorView();
        ShowcaseView guide = null;
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof ShowcaseView) guide = (ShowcaseView) decor.getChildAt(i);
        Button next = null;
        for (int i = 0; i < guide.getChildCount(); i++)
            if (guide.getChildAt(i) instanceof Button) next = (Button) guide.getChildAt(i);
        assertTrue(guide.isShowing());
        assertEquals(s.a.getString(R.string.next), next.getText().toString());
        // Odd steps tap Next and even steps press back: three of each, six moves from the first
        // step. The guide must then stay up and end on its last step, whose button reads done.
        for (int step = 1; step < 7; step++) {
            if (step % 2 == 0) s.a.onBackPressed();
            else next.performClick();
            idle();
            assertTrue(guide.isShowing());
        }
        assertEquals(s.a.getString(R.string.done), next.getText().toString());
        next.performClick();
        // Drains tasks delayed up to two seconds so that the guide finishes hiding.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(guide.isShowing());
        assertSame(s.f, s.top());
    }

    @Test
    public void previewOpensStudioOrLastPhotoAndReturnResumes() throws Exception {
        EffectsScreen s = new EffectsScreen(false);
        // With no capture yet, preview opens StudioFragment.
        s.click(R.id.imgPreview);
        assertTrue(s.top() instanceof StudioFragment);
        s.a.onBackPressed();
        idle();
        assertSame(s.f, s.top());
        // After a photo capture, preview opens DisplayPhotoFragment for that photo instead.
        s.click(R.id.imgSwitchPhoto);
        s.click(R.id.imgCamera);
        s.a.onBackPressed();
        idle();
        s.click(R.id.imgPreview);
        assertTrue(s.top() instanceof DisplayPhotoFragment);
        // Deleting the files while the photo is displayed checks that, on return, the screen no
        // longer points at them.
        for (File f : EffectsScreen.photos()) f.delete();
        s.a.onBackPressed();
        idle();
        assertSame(s.f, s.top());
        s.click(R.id.imgPreview); // the deleted photo was forgotten on return
        assertTrue(s.top() instanceof StudioFragment);
    }

    @Test
    public void orientationSnapsToQuarterTurnsWithHysteresis() throws Exception {
        // computeRotation is private, so it is called by reflection on a fragment that was never
        // attached. The traced cases: with -1 as the second argument, 330 gives 0 and 50 gives 90.
        // With 0, 350 stays 0. With 90, 130 stays 90 and 140 moves to 180.
        Method m = CameraFilterFragment.class.getDeclaredMethod("computeRotation", int.class, int.class);
        m.setAccessible(true);
        CameraFilterFragment f = new CameraFilterFragment();
        assertEquals(0, m.invoke(f, 330, -1));
        assertEquals(90, m.invoke(f, 50, -1));
        assertEquals(0, m.invoke(f, 350, 0));
        assertEquals(90, m.invoke(f, 130, 90));
        assertEquals(180, m.invoke(f, 140, 90));
    }
}
