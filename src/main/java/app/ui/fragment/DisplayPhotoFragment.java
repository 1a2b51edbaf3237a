/*
 * Shows one saved photo from the path and name passed through newInstance. onCreate reads both
 * strings back from the arguments, and onViewCreated puts the name in the title and loads the file
 * into the image view with Glide. Back hands over to the host activity's back handling. Home
 * requires the host to be MainActivity, because it goes through replaceFragment.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;

import java.io.File;

/**
 * Shows one saved photo, as DisplayVideoFragment plays a video: back leaves through the
 * activity's back handling, home goes to a new HomeFragment.
 */
public class DisplayPhotoFragment extends BaseFragment {

    /**
     * The keys under which newInstance stores the two strings and onCreate reads them back.
     */
    private static final String ARG_PATH_FILE = "path_file";
    private static final String ARG_FILE_NAME = "file_name";

    private String filePath = "";
    private String fileName = "";

    /**
     * The framework recreates fragments through this public no-argument constructor, so all data
     * must travel in the arguments bundle, not through constructor parameters.
     */
    public DisplayPhotoFragment() {

    }

    /**
     * Putting path and name in the arguments, rather than in fields, keeps them after the fragment
     * manager recreates the fragment.
     */
    public static DisplayPhotoFragment newInstance(String path, String name) {
        DisplayPhotoFragment fragment = new DisplayPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PATH_FILE, path);
        bundle.putString(ARG_FILE_NAME, name);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    /**
     * replaceFragment first pops the whole back stack, so after going home there is no screen left
     * to go back to. The cast fails if the host is not MainActivity.
     */
    private void onHomeClick(View view) {
        ((MainActivity) activity).replaceFragment(new HomeFragment());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their initial values.
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_PATH_FILE);
            fileName = getArguments().getString(ARG_FILE_NAME);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView hideButton = view.findViewById(R.id.imgHideDisplayVideo);
        ImageView homeButton = view.findViewById(R.id.imgHomeDisplayVideo);
        TextView titleView = view.findViewById(R.id.tvNameDisplayVideo);
        ImageView photoView = view.findViewById(R.id.imgDisplayPhoto);

        titleView.setText(fileName);
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request stops when
        // the fragment goes away.
        Glide.with(this).load(new File(filePath)).into(photoView);

        hideButton.setOnClickListener(this::onBackClick);
        homeButton.setOnClickListener(this::onHomeClick);
    }
}
