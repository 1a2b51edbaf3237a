/*
 * Feeds a two-tab pager, video then photo, with titles from string resources and a new studio
 * fragment built for each position.
 */
package app.ui.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.videomaker.effects.glitchvideo.R;

import app.ui.fragment.PhotoStudioFragment;
import app.ui.fragment.VideoStudioFragment;

public class VideoPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public VideoPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // titles
        titles = new String[]{context.getString(R.string.video), context.getString(R.string.photo)};
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Cases follow the order of titles; any index past 1 returns null, so getCount must stay
        // equal to titles.length.
        switch (position) {
            case 0: return new VideoStudioFragment();
            case 1: return new PhotoStudioFragment();
            default: return null;
        }
    }
}
