/*
 * Fragment base that keeps the activity it was attached to and returns it from getContext when
 * set.
 */
package app.permission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    public FragmentActivity activity = null;

    @Override
    public Context getContext() {
        return activity != null ? activity : super.getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity; onDetach leaves this
        // field set.
        activity = (FragmentActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
