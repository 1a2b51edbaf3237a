/*
 * Follows the gallery route from the home screen. The gallery button starts MediaPickerActivity
 * for result with request code 17, and the picker lists files from external storage, both photos
 * and videos. Picking the photo returns its path, and passing that result back opens
 * CameraFilterFragment in photo mode with the frame scaled to the display width. The second test
 * returns a file that is not an image and expects an error toast while home stays on top.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bs.mygallery.ui.activity.MediaPickerActivity;
import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.effects.AppPaths;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoJobTest {

    @Test
    public void pickedPhotoOpensPhotoEffects() throws Exception {
        File storage = Environment.getExternalStorageDirectory(); // what the picker lists
        File photo = new File(storage, "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 640x480 gives a 4:3 picture, which the final size check relies on.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Sixteen zero bytes named .mp4 are enough to check that the picker also lists videos.
        Files.write(new File(storage, "clip.mp4").toPath(), new byte[16]);
        HomeDriver home = new HomeDriver().grant().click(R.id.imgGalleryHome);

        ShadowActivity.IntentForResult started = shadowOf(home.activity).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        assertEquals(MediaPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The recorded intent is not launched automatically, so the picker is built from it by
        // hand.
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i));
        assertTrue(names.contains("photo.jpg") && names.contains("clip.mp4"));
        // The row is clicked with a null view and id 0; only its position is used to find the
        // photo.
        list.performItemClick(null, names.indexOf("photo.jpg"), 0);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // receiveResult passes the picker's result intent to the activity that started it, as a
        // real return would.
        shadowOf(home.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        HomeDriver.idle();
        CameraFilterFragment effects = (CameraFilterFragment) home.top();
        // A picked photo sets mediaType to 1.
        assertEquals(1, effects.mediaType);
        Bitmap shown = effects.renderer.getStartPoint().getFrame();
        int width = home.activity.getResources().getDisplayMetrics().widthPixels;
        // The frame is scaled to the screen width while keeping 4:3, so the height is width * 3 /
        // 4 in integer pixels; for example, 1080 gives 810.
        assertEquals(width, shown.getWidth());
        assertEquals(width * 3 / 4, shown.getHeight());
    }

    @Test
    public void unreadablePhotoShowsErrorAndGoesHome() throws Exception {
        File bad = new File(AppPaths.baseDir, "bad.jpg");
        Files.write(bad.toPath(), "not an image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode it as a device would: no bitmap
        HomeDriver home = new HomeDriver().grant().click(R.id.imgGalleryHome);
        // No picker is run here; the result is built by hand around the bad file's path.
        Intent started = home.next();
        shadowOf(home.activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(MediaPickerActivity.EXTRA_PATH, bad.getPath()));
        HomeDriver.idle();
        // The error toast is shown and home stays on top, with no effects screen pushed.
        assertEquals(home.activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(home.top() instanceof HomeFragment);
    }
}
