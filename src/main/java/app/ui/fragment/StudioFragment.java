/*
 * Hosts a tabbed pager of studio pages, built by VideoPagerAdapter in the child fragment manager,
 * along with a banner ad and hide, search and multi-select buttons. onCreate reads the starting
 * tab from the arguments. onViewCreated binds the views, selects that tab, then wires the buttons.
 * Search and multi-select each open a fragment for the current tab index. refreshPhotos and
 * refreshVideos reload whichever photo or video pages are added.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;
import app.ui.gallery.VideoPagerAdapter;
import app.util.AppUtils;

public class StudioFragment extends BaseFragment {
    private static final String KEY_TYPE_VIDEO = "TYPE_VIDEO";
    /**
     * Static, so all instances share it. initViews sets it and onDestroy clears it, not
     * onDestroyView.
     */
    public static boolean isRunning = false;

    private ImageView hideButton;
    private ImageView searchButton;
    private ImageView multiSelectButton;
    private ViewPager viewPager;
    /**
     * Defaults to true, so without arguments the pager opens on tab 0.
     */
    private boolean isVideoType = true;

    public StudioFragment() {
    }

    /**
     * Passes the visible tab index to MultiSelectFragment: 0 when the fragment started on videos,
     * 1 otherwise, unless the user has swiped.
     */
    private void openSelectedPage(View view) {
        int position = viewPager.getCurrentItem();
        ((MainActivity) activity).addFragment(MultiSelectFragment.newInstance(position));
    }


    public static StudioFragment newInstance(boolean isVideoType) {
        StudioFragment fragment = new StudioFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_TYPE_VIDEO, isVideoType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setListeners() {
        hideButton.setOnClickListener(new StudioBackClickListener(this));
        searchButton.setOnClickListener(this::onSearchClicked);
        multiSelectButton.setOnClickListener(v -> openSelectedPage(v));
    }

    private void initViews(View view) {
        FrameLayout adLayout = view.findViewById(R.id.admobBanner);
        AppUtils.loadBannerAd(activity, adLayout);
        isRunning = true;
        hideButton = view.findViewById(R.id.imgHideStudio);
        searchButton = view.findViewById(R.id.imgSearchStudio);
        multiSelectButton = view.findViewById(R.id.imgMultilSelectStudio);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewpager);
        // The pages are children of this fragment, which is why refreshPhotos and refreshVideos
        // search getChildFragmentManager.
        VideoPagerAdapter adapter = new VideoPagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Selected after setupWithViewPager, so the tab strip follows the chosen page. True
        // selects 0 and false selects 1.
        viewPager.setCurrentItem(isVideoType ? 0 : 1);
    }

    private void onHideClicked(View view) {
        activity.onBackPressed();
    }

    private void onSearchClicked(View view) {
        int position = viewPager.getCurrentItem();
        ((MainActivity) activity).addFragment(SearchFragment.newInstance(position));
    }

    public void refreshPhotos() {
        // Only added pages are reloaded. A page the pager has not created yet loads its own list
        // when its view is made.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof PhotoStudioFragment) {
                ((PhotoStudioFragment) fragment).loadPhotos();
            }
        }
    }

    public void refreshVideos() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof VideoStudioFragment) {
                ((VideoStudioFragment) fragment).loadVideos();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isVideoType = getArguments().getBoolean(KEY_TYPE_VIDEO);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setListeners uses the button fields it fills.
        initViews(view);
        setListeners();

    }

    public void onBackClicked(View v) {
        activity.onBackPressed();
    }
}
