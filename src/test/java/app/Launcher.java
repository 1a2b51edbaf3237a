/*
 * A Robolectric harness that renders the start screen off-device. start() runs MainActivity
 * through its full lifecycle, then drains the main looper and returns the decor view. tree prints
 * that view hierarchy, and screenshot draws it into a PNG. main runs one of these test methods by
 * name through JUnitCore and turns the result into the process exit code.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bs.videoeffects.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * `mvn -q test-compile exec:java` prints the start screen's
 * visible views; `-Dexec.args=screenshot` writes it to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static View start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The HomeFragment transaction is committed, not run at once. Idling the main looper runs
        // it, so its views are in the tree before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void tree() {
        print(start(), "");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        View decor = start();
        // The bitmap takes the decor's laid-out size. createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/screenshot.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void print(View view, String indent) {
        // Views that have an id print its resource entry name; views without one print nothing.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        boolean shown = view.getVisibility() == View.VISIBLE;
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " [" + xy[0] + "," + xy[1] + " "
                + view.getWidth() + "x" + view.getHeight() + "]" + (shown ? "" : " hidden"));
        // Hidden views are listed once, marked "hidden", but their children are not visited.
        if (shown && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android jars at run time instead of using
        // preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The first argument names the test method to run, "tree" by default. The exit code is 0
        // only when it passes.
        Result result = new JUnitCore().run(Request.method(Launcher.class, args.length > 0 ? args[0] : "tree"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
