/*
 * Passes every touch on its view to SearchFragment.onKeyboardTouch and returns false, so the touch
 * is not consumed and the view still handles it.
 */
package app.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class VideoTouchListener implements View.OnTouchListener {
    public final SearchFragment fragment;

    public VideoTouchListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.fragment.onKeyboardTouch(view, motionEvent);
        return false;
    }
}
