/*
 * Test fixtures shared by the studio tests: they lay out photo and video files in the app folders,
 * start MainActivity with background loads run inline, and read back what the top fragment's lists
 * show. The static activity and controller are set by start() and read by every other helper, so
 * start() must run first in each test. Files get explicit modification times because the lists
 * order by them. Video files get durations through the Robolectric shadows, since their bytes are
 * not real video.
 */
package app.ui.fragment;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.videomaker.effects.glitchvideo.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.effects.AppPaths;

/** Files in the app's folders, the app started, and what its lists show. */
class StudioKit {
    static final String DIR = AppPaths.baseDir + "/GlitchVideoEffects/";
    /**
     * Set by start() and left over from the previous test until start() runs again.
     */
    static ActivityController<MainActivity> c;
    static MainActivity a;

    /** A fresh device (no app folders), the load tasks run at once, MainActivity on home. */
    static MainActivity start() {
        wipe(new File(DIR));
        // A device's external storage stays put: keep FileProvider's root on the app's folders.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppPaths.baseDir));
        // Background tasks run on the calling thread as soon as they are executed, so a load
        // completes inside the start or click that began it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() drives the activity through create, start and resume and makes it visible.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        idle();
        return a;
    }

    /**
     * Deletes depth-first: listFiles gives null for a plain file or a missing path, so those are
     * simply deleted.
     */
    static void wipe(File f) {
        File[] fs = f.listFiles();
        if (fs != null) for (File c : fs) wipe(c);
        f.delete();
    }

    static String photo(String name, long time) throws Exception {
        File f = new File(DIR + "Photo/" + name + ".jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 16 by 8 JPEG, so the file decodes as an image.
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time fixes the file's place in the newest-first lists.
        f.setLastModified(time);
        return f.getPath();
    }

    static String video(String name, long time) throws Exception {
        String p = meta(name);
        File f = new File(p);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 3000 zero bytes are not playable, so the duration comes only from meta().
            out.write(new byte[3000]);
        }
        f.setLastModified(time);
        return p;
    }

    /** Registers the duration (and the player's media info) a file at Video/name.mp4 will have. */
    static String meta(String name) {
        // The path is only computed, not created, so a rename target can be registered before the
        // file exists.
        String p = DIR + "Video/" + name + ".mp4";
        ShadowMediaMetadataRetriever.addMetadata(p, METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return p;
    }

    static void idle() {
        // Three 20 ms steps let work posted by earlier posted work run as well.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(int id) {
        click(a.findViewById(id));
    }

    static Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    static void back() {
        a.onBackPressed();
        idle();
    }

    /** The text of view id in each row shown by list rv. */
    static List<String> rows(int rv, int id) {
        // Only rows attached as children are read, so a row outside the laid-out area would be
        // missing.
        RecyclerView list = top().requireView().findViewById(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View row(int rv, int i) {
        RecyclerView list = top().requireView().findViewById(rv);
        // Gives null when fewer than i+1 rows are attached.
        return list.getChildAt(i);
    }

    /** The intent the chooser last started was made from. */
    static Intent chosen() {
        // Consumes the queued start, so a later call sees the next one; the chooser carries the
        // real intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
