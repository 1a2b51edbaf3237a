/*
 * Plays one video file whose path and title arrive as fragment arguments, and shows the title
 * above the player. newInstance packs the arguments, onCreate reads them into fields, and
 * onViewCreated binds the views and starts the player with autoplay and this fragment as its
 * callback. The playback position survives pause and resume: onPause stores it and pauses, and
 * onResume seeks back to it half a second later. A player error calls the activity's back press,
 * and the player is released in onDestroy.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;

public class DisplayVideoFragment extends BaseFragment implements BetterVideoCallback {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use these same constants.
     */
    private static final String ARG_PATH_FILE = "path_file";
    private static final String ARG_FILE_NAME = "file_name";
    private static final String ARG_SHOW_ADS = "SHOW_ADS";

    /**
     * Defaults used when the fragment has no arguments, so the player source and title are then
     * empty strings.
     */
    private String filePath = "";
    private String fileName = "";
    private boolean showAds = false;

    private ImageView hideButton, homeButton;
    private TextView titleView;
    private BetterVideoPlayer videoPlayer;
    /**
     * Player position captured in onPause and sought to by restorePosition; it stays 0 until the
     * first pause, so a resume before any pause seeks to the start.
     */
    private int savedPosition = 0;

    public DisplayVideoFragment() {

    }

    private void goHome(View view) {
        ((MainActivity)activity).replaceFragment(new HomeFragment());
    }

    /**
     * Puts the values in the arguments bundle rather than in constructor parameters, so onCreate
     * reads them back; the framework keeps arguments when it recreates a fragment.
     */
    public static DisplayVideoFragment newInstance(String path, String name, boolean isShowAds) {
        DisplayVideoFragment fragment = new DisplayVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PATH_FILE, path);
        bundle.putString(ARG_FILE_NAME, name);
        bundle.putBoolean(ARG_SHOW_ADS, isShowAds);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restores the playback position saved in onPause.
     */
    private void restorePosition() {
        videoPlayer.seekTo(savedPosition);
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    public void onHomeClick(View view) {
        ((MainActivity)activity).replaceFragment(new HomeFragment());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay; a missing key gives null from getString and
        // false from getBoolean.
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_PATH_FILE);
            fileName = getArguments().getString(ARG_FILE_NAME);
            showAds = getArguments().getBoolean(ARG_SHOW_ADS);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideButton = view.findViewById(R.id.imgHideDisplayVideo);
        homeButton = view.findViewById(R.id.imgHomeDisplayVideo);
        titleView = view.findViewById(R.id.tvNameDisplayVideo);
        videoPlayer = view.findViewById(R.id.betterVideo);

        // Autoplay starts playback without a tap; setting this fragment as the callback routes
        // player errors and completion to onError and onCompletion below.
        videoPlayer.setAutoPlay(true);
        videoPlayer.setSource(filePath);
        videoPlayer.setCallback(this);

        titleView.setText(fileName);

        hideButton.setOnClickListener(new BackClickListener2(this));
        homeButton.setOnClickListener(new HomeClickListener(this));
    }

    @Override
    public void onDestroy() {
        // videoPlayer is assigned only in onViewCreated, so it is null if the view was never
        // created.
        if(videoPlayer!=null) {
            videoPlayer.release();
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        if(videoPlayer!=null) {
            // The position is stored even when playback has already stopped, so a paused or
            // finished video returns to where it stood.
            savedPosition = videoPlayer.getCurrentPosition();
            if(videoPlayer.isPlaying())
                videoPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoPlayer!=null) {
            // restorePosition runs 500 ms later, posted to a Handler on the main looper that
            // onResume runs on, rather than at once.
            new Handler().postDelayed(this::restorePosition, 500);
        }
    }

    @Override
    public void onStarted(BetterVideoPlayer player) {

    }

    @Override
    public void onBuffering(int bufferPercent, BetterVideoPlayer player) {

    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {
        // Any player error ends this screen's use: a short toast, then the activity's back press.
        Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
        activity.onBackPressed();
    }

    @Override
    public void onSeekComplete(int position) {

    }

    @Override
    public void onPaused(BetterVideoPlayer player) {

    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {

    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
        // On completion the player is paused only if it still reports playing; savedPosition is
        // not reset here.
        if (videoPlayer.isPlaying())
            videoPlayer.pause();
    }

    @Override
    public void onReleased(BetterVideoPlayer player) {

    }

    public void onCloseClick(View view) {
        activity.onBackPressed();
    }
}
