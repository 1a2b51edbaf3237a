/*
 * Test fixture that starts MainActivity under Robolectric and hands it a freshly written JPEG as
 * if the picker had returned it. It then keeps the CameraFilterFragment that opens, so tests can
 * drive that fragment. The constructor's order matters: the guide flag is written first, old saved
 * photos are deleted so counts start from zero, and then the picture is written. Only after that
 * is the activity result delivered and the main looper drained, and the top fragment read. The
 * helpers find views inside the fragment, click and drain, list the saved-photo folder and read
 * private fields by reflection.
 */
package app.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bs.mygallery.ui.activity.MediaPickerActivity;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.videomaker.effects.glitchvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import app.effects.AppPaths;

/** MainActivity with a picked photo opened on the effects screen, as HomeFragment does. */
final class EffectsScreen {
    final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The effects screen reached from the picked photo; it is set only after the result has been
     * processed.
     */
    final CameraFilterFragment f;

    /** guide false: the showcase was seen before (its single-shot flag is set). */
    EffectsScreen(boolean guide) throws Exception {
        // commit writes synchronously, so the flag is stored before the looper runs any guide
        // setup. With guide true the flag stays unset and the walkthrough appears.
        if (!guide) a.getSharedPreferences("showcase_internal", 0).edit().putBoolean("hasShot0", true).commit();
        idle();
        for (File old : photos()) old.delete(); // the storage folder outlives a test in the sandbox
        // A 40x30 bitmap compressed as JPEG at quality 90 gives a small file that can be decoded.
        File jpg = new File(AppPaths.baseDir, "pick.jpg");
        jpg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 17 together with EXTRA_PATH matches what the picker sends back, as
        // GalleryPhotoJobTest observes, so the activity handles it as a picked photo.
        shadowOf(a).callOnActivityResult(17, Activity.RESULT_OK, new Intent().putExtra(MediaPickerActivity.EXTRA_PATH, jpg.getPath()));
        idle();
        // The cast throws if processing the result left any other fragment on top.
        f = (CameraFilterFragment) top();
    }

    static File[] photos() {
        // listFiles returns null when the folder does not exist, so an empty array lets callers
        // count and loop without a null check.
        File[] files = new File(AppPaths.baseDir + "/GlitchVideoEffects/Photo").listFiles();
        return files == null ? new File[0] : files;
    }

    static void idle() {
        // Runs every task due now on the main looper, so work posted by a click or result is
        // finished before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /**
     * The unchecked cast lets callers assign to the view type they expect; a wrong type fails at
     * that assignment.
     */
    @SuppressWarnings("unchecked")
    <T extends View> T v(int id) {
        return (T) f.requireView().findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle();
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, so
        // a name missing there throws NoSuchFieldException.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }
}
