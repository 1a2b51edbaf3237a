/*
 * Tests KeyboardUtils against Robolectric's input method shadow, and ResourceReader on a platform
 * raw resource, a stubbed CRLF resource and a missing id.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.geometry.util.ResourceReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class KeyboardAndResourceTest {

    @Test
    public void keyboardShowsAndHidesForAView() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        EditText other = new EditText(a), edit = new EditText(a);
        root.addView(other);
        root.addView(edit);
        a.setContentView(root);
        ShadowInputMethodManager imm = shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE));
        // A null view is ignored by both show and hide, leaving the keyboard state as it was.
        KeyboardUtils.showKeyboard(a, null);
        assertFalse(imm.isSoftInputVisible());
        // Showing for a view focuses it, then shows the soft input.
        KeyboardUtils.showKeyboard(a, edit);
        assertTrue(edit.isFocused());
        assertTrue(imm.isSoftInputVisible());
        KeyboardUtils.hideKeyboard(a, null);
        assertTrue(imm.isSoftInputVisible());
        // Hiding for the view clears its focus and hides the soft input.
        KeyboardUtils.hideKeyboard(a, edit);
        assertFalse(edit.isFocused());
        assertFalse(imm.isSoftInputVisible());
    }

    @Test
    public void rawResourceComesBackLineByLine() {
        Context app = RuntimeEnvironment.getApplication();
        // The platform's own raw HTML serves as a known multi-line resource.
        String html = ResourceReader.readRawResource(app, android.R.raw.loaderror);
        assertTrue(html.startsWith("<html>\n    <head>\n"));
        // Every line, the last included, ends in a newline.
        assertTrue(html.endsWith("</head>\n</html>\n"));
        // These Resources return "a\r\nb" for any raw id, and the wrapper context hands them out
        // in place of the app's own.
        Resources r = new Resources(app.getAssets(), null, null) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream("a\r\nb".getBytes());
            }
        };
        Context crlf = new ContextWrapper(app) {
            @Override
            public Resources getResources() { return r; }
        };
        // CR LF is read as one line break, and the unterminated last line still gets a newline.
        assertEquals("a\nb\n", ResourceReader.readRawResource(crlf, 1));
        try {
            // An id with no resource raises a RuntimeException whose message ends with the id in
            // decimal.
            ResourceReader.readRawResource(app, 0x7f990000);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Resource not found: " + 0x7f990000, e.getMessage());
        }
    }
}
