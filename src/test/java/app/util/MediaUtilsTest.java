/*
 * Tests the MediaUtils helpers under Robolectric: size formatting, a name input filter, loading
 * photos and videos from the app folders, media scanning and the share intents. Each test starts
 * with the app folder removed, and files are written with set modification times because the
 * loaders order newest first. Video durations come only from ShadowMediaMetadataRetriever
 * metadata. Started activities are read from the activity's shadow queue.
 */
package app.util;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import app.effects.AppPaths;
import com.bs.videoeffects.bean.*;
import java.io.File;
import java.io.FileOutputStream;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    /**
     * A new activity for each test instance, used as the context and as the starter of intents.
     */
    final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    static void rm(File f) {
        File[] c = f.listFiles();
        if (c != null) for (File x : c) rm(x);
        f.delete();
    }

    /**
     * Runs before each test so files from an earlier test are not loaded.
     */
    @org.junit.Before
    public void clean() { rm(new File(AppPaths.baseDir + "/GlitchVideoEffects")); }

    static File file(String rel, long modified) throws Exception {
        File f = new File(AppPaths.baseDir + "/GlitchVideoEffects/" + rel);
        f.getParentFile().mkdirs();
        // Ten bytes; only the file's presence, name and time matter.
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[10]); }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void sizesAndNameFilter() {
        // 1024 bytes gives 0 KB and 1536 gives 1 KB; 1048576 still shows in KB, 5000000 shows as
        // 4.8 MB and 3 GiB as 3 GB.
        assertEquals("0 KB", MediaUtils.formatFileSize(1024));
        assertEquals("1 KB", MediaUtils.formatFileSize(1536));
        assertEquals("1024 KB", MediaUtils.formatFileSize(1048576));
        assertEquals("4.8 MB", MediaUtils.formatFileSize(5000000));
        assertEquals("3 GB", MediaUtils.formatFileSize(3L << 30));
        EditText e = new EditText(a);
        e.setFilters(new android.text.InputFilter[]{MediaUtils.allowedCharsFilter});
        e.setText("My_clip- 2");
        // The appended "ab!" is refused whole: because of "!", not even "ab" gets in.
        e.append("ab!");
        assertEquals("My_clip- 2", e.getText().toString());
    }

    @Test
    public void photosAreJpgsNewestFirst() throws Exception {
        // With no folder the result is an empty list, not an error.
        assertTrue(MediaUtils.loadPhotos(a).isEmpty());
        file("Photo/old.jpg", 1000000);
        // Subfolders are searched and the .jpg match ignores case; .jpeg and .png files are left
        // out.
        file("Photo/sub/NEW.JPG", 2000000);
        file("Photo/x.jpeg", 3000000);
        file("Photo/y.png", 3000000);
        List<PhotoItem> p = MediaUtils.loadPhotos(a);
        assertEquals(2, p.size());
        // Names drop the extension, and NEW (2000000) comes before old (1000000).
        assertEquals("NEW", p.get(0).getName());
        assertEquals("old", p.get(1).getName());
    }

    @Test
    public void videosNeedAReadableDuration() throws Exception {
        File v1 = file("Video/v1.mp4", 1000000), v2 = file("Video/v2.mp4", 2000000);
        File bad = file("Video/bad.mp4", 3000000);
        // sub/v3.mp4 and v4.avi get durations below yet are not listed: only .mp4 files directly
        // in Video count.
        file("Video/sub/v3.mp4", 3000000);
        file("Video/v4.avi", 3000000);
        ShadowMediaMetadataRetriever.addMetadata(v1.getPath(), METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(v2.getPath(), METADATA_KEY_DURATION, "1000");
        for (String s : new String[]{"/sub/v3.mp4", "/v4.avi"})
            ShadowMediaMetadataRetriever.addMetadata(v1.getParent() + s, METADATA_KEY_DURATION, "1000");
        assertEquals(2000, MediaUtils.getVideoDuration(v1.getPath()));
        // No duration metadata gives -1, and loadVideoItem returns null for such a file or a
        // missing path without deleting anything.
        assertEquals(-1, MediaUtils.getVideoDuration(bad.getPath()));
        assertEquals(2000, MediaUtils.loadVideoItem(a, v1.getPath()).getDuration());
        assertNull(MediaUtils.loadVideoItem(a, bad.getPath()));
        assertNull(MediaUtils.loadVideoItem(a, bad.getPath() + "x"));
        assertTrue(bad.exists());
        List<VideoItem> v = MediaUtils.loadVideos(a);
        assertEquals(2, v.size());
        assertEquals("v2", v.get(0).getName());
        assertEquals("v1", v.get(1).getName());
        // loadVideos deletes a video whose duration cannot be read; v2 is newer, so it comes
        // before v1.
        assertFalse(bad.exists());
        MediaUtils.scanMedia(a, v1.getPath());
        // The path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(v1.getPath()));
    }

    /**
     * Consumes the next started activity, which must be a chooser, and returns the intent inside
     * it.
     */
    Intent shared() {
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        return c.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareHelpersStartAChooser() throws Exception {
        Uri u = Uri.parse("content://x/1"), w = Uri.parse("content://x/2");
        // A null URI starts nothing.
        MediaUtils.shareMedia(a, null, true);
        assertNull(shadowOf(a).getNextStartedActivity());
        MediaUtils.shareMedia(a, u, true);
        Intent i = shared();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("video/*", i.getType());
        assertEquals(u, i.getParcelableExtra(Intent.EXTRA_STREAM));
        MediaUtils.shareUris(a, u, w);
        i = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("*/*", i.getType());
        assertEquals(Arrays.asList(u, w), i.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        MediaUtils.shareUriList(a, new ArrayList<>(Arrays.asList(w)), false);
        i = shared();
        assertEquals("image/*", i.getType());
        assertEquals(Arrays.asList(w), i.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        File img = file("Photo/p.jpg", 1000000);
        // Without the target app's activity installed, a toast appears and nothing is started.
        MediaUtils.shareToInstagram(a, img, "hi");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        ComponentName ig = new ComponentName("com.instagram.android", "com.instagram.Share");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(ig);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND, "image/*");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(ig, f);
        MediaUtils.shareToInstagram(a, img, "hi");
        // Now the intent goes to that component directly, not through a chooser, with the caption
        // as text.
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(ig, i.getComponent());
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a content URI under the app's provider authority.
        assertEquals("com.videomaker.effects.glitchvideo.provider", ((Uri) i.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
