/*
 * Static helpers that show, hide or toggle the soft keyboard through the system
 * InputMethodManager, plus one that detaches a global layout listener. The show and hide calls
 * first move focus to or from the given view and do nothing for a null view.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling shows the keyboard implicitly when it is hidden and, with hide flags 0, hides
        // it when it is shown.
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void hideKeyboard(Context context, View view) {
        if(view == null) return;

        // Focus is cleared first so no focused field is left holding input; the hide request is
        // then tied to the view's window token.
        if(view.isFocused()) {
            view.clearFocus();
        }

        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch(NullPointerException np) {
            np.printStackTrace();
        }
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16, which the annotation marks; the listener
     * passed must be the same instance that was added.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public static void showKeyboard(Context context, View view) {
        if(view == null) return;

        // showSoftInput acts on the focused view, so focus is requested first; SHOW_IMPLICIT marks
        // the request as not explicitly made by the user, which the system may ignore.
        if(!view.isFocused()) {
            view.requestFocus();
        }

        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch(NullPointerException np) {
            np.printStackTrace();
        }
    }

}
