/*
 * Shows a photo or video from a given Uri through an EZFilter render pipeline on a SurfaceFitView.
 * One glitch filter and one colour filter are stacked on it, and their strengths come from seek
 * bars or from the finger's horizontal position; the user can take a still or record a video of
 * the filtered result. onCreate reads the source type and Uri, then onViewCreated runs initView,
 * which builds the pipeline (photos on the UI thread, videos on a PlayerHandler thread) and finds
 * its OffscreenRecorder; bindListeners then wires the buttons, seek bars and recording timer. The
 * filter choice lives in glitchIndex and filterIndex, in currentGlitchFilter and currentFilter,
 * and in the shared filterItems list, which one horizontal RecyclerView shows for whichever panel
 * is open. A take runs from startVideoRecording through RecordListener callbacks that switch to
 * the UI thread, keep the path and open ShareFragment, while lifecycle callbacks pause and resume
 * the video input and cut a running take on pause.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ezandroid.ezfilter.EZFilter;
import cn.ezandroid.ezfilter.core.GLRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.core.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.media.record.OffscreenRecorder;
import cn.ezandroid.ezfilter.media.record.RecordListener;
import cn.ezandroid.ezfilter.video.VideoInput;
import cn.ezandroid.ezfilter.video.player.IMediaPlayer;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.videomaker.effects.glitchvideo.R;

import app.permission.BaseFragment;
import app.settings.Setting;
import app.effects.AppPaths;
import app.ui.gallery.FilterListAdapter;
import app.util.BitmapLoader;
import app.util.DurationFormatter;
import app.util.FileUriHelper;
import app.util.FilterRepository;
import app.util.Logger;
import app.util.MediaUtils;

import lib.core.ads.AdController;
import video.gl.filter.base.GlFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One OnClickListener handles every button by view id, and onFilterSelected receives taps on the
 * filter list for whichever panel is open. Unless a photo source fails to load, a ShowcaseView
 * guide is built on entry, and back presses advance it while it shows.
 */
public class CameraFilterFragment extends BaseFragment implements FilterListAdapter.OnFilterSelectedListener, View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String URI_KEY = "URI_FILE";
    private static final String TYPE_KEY = "TYPE_GALLERY";
    private static final int MAX_SHOWCASE_STEPS = 5;
    /**
     * At most one of filterPanelOpen and glitchPanelOpen is true: each toggle closes the other
     * panel, and the back handler closes one at a time. Both panels share filterRecycler and
     * filterItems.
     */
    private boolean filterPanelOpen = false;
    private boolean glitchPanelOpen = false;
    protected SurfaceFitView cameraSurface;
    /**
     * Colour filters. Position 0 is treated as the no-filter entry: selecting it hides the filter
     * seek bar, and onTouchSeek leaves it alone.
     */
    protected List<GlFilter> filterList;
    private List<Setting> filterItems = new ArrayList<>();
    /**
     * Position in filterList of the colour filter now in the pipeline, and the selected row of the
     * filter panel.
     */
    protected int filterIndex = 0;
    /**
     * Glitch filters, again with position 0 as the no-glitch entry. glitchIndex indexes this list
     * and, while the glitch panel is open, filterItems too.
     */
    private List<GlFilter> glitchFilters;
    private int glitchIndex = 0;
    private FilterListAdapter filterAdapter;
    /**
     * Null until photoFilter returns or the video thread has built the pipeline; the pause and
     * resume calls below check for null first.
     */
    protected RenderPipeline renderer;
    /**
     * The glitch filter now added to renderer. A swap calls removeFilter on this reference before
     * replacing it, so it has to match what the pipeline holds.
     */
    protected GlFilter currentGlitchFilter;
    /**
     * The filter that the filter seek bar and the touch seek write into. It starts as
     * filterList.get(0), the same object photoFilter adds while filterIndex is 0.
     */
    private GlFilter currentFilter;
    private RecyclerView filterRecycler;
    private ImageView glitchFxButton;
    private ImageView filterButton;
    private ImageView switchVideoButton;
    private ImageView switchPhotoButton;
    private ImageView switchCameraButton;
    private ImageView recordButton;
    private ImageView flipCameraButton;
    /**
     * Which strength the full-screen touch in onTouchSeek drives: SEEK_NONE, SEEK_GLITCH or
     * SEEK_FILTER. It follows the last panel choice and matches whichever seek bar is visible.
     */
    private int activeSeekBar = SEEK_NONE;
    private SeekBar glitchSeekBar;
    private SeekBar filterSeekBar;
    /**
     * Strengths in 0..1. The seek bars run 0..100, so 0.5 shows as 50.
     */
    private float glitchIntensity = 0.5f;
    private float filterIntensity = 0.5f;
    private final static int SEEK_NONE = -1;
    private final static int SEEK_GLITCH = 1;
    private final static int SEEK_FILTER = 2;
    /**
     * When true, a press on the root view sets GlFilter.ACTIVE_VALUE to 0 and the release sets it
     * to 1; see onTouchSeek.
     */
    private boolean touchGuide = false;
    private ImageView touchButton;
    static final int MODE_PHOTO = 1;
    static final int MODE_VIDEO = 2;
    /**
     * What the source is: a still bitmap (MODE_PHOTO) or a looping video (MODE_VIDEO). It is
     * separate from videoMode, which decides what the capture button does with either source.
     */
    protected int mediaType = MODE_PHOTO;
    private ImageView flashButton;
    private ImageView cameraButton;
    private ImageView previewImage;
    private TextView recordTimeText;
    private Bitmap previewBitmap;
    /**
     * True: the capture button starts and stops a recording. False: it grabs one frame as a photo.
     * Both modes work on either source type.
     */
    private boolean videoMode = true;
    private Uri fileUri;
    /**
     * Passed to recorder.enableAudio when each take starts, so toggling it during a take affects
     * only the next one.
     */
    private boolean recordAudio = true;
    /**
     * Empty until the first take or capture. lastVideoPath keeps the last take that reached the
     * preview, so an aborted take can fall back to it. The timestamps go to the viewer screens
     * together with their paths.
     */
    private String videoPath = "";
    private String lastVideoPath = "";
    private String photoPath = "";
    private String videoTimestamp = "";
    private String photoTimestamp = "";
    private ImageView recordCircle;
    /**
     * Ticks once a second while recording, adding 1000 ms to recordElapsed and redrawing
     * recordTimeText through the main-thread handler.
     */
    private Runnable recordTimerRunnable;
    private long recordElapsed = 0;
    private Handler handler = new Handler();
    /**
     * True while a viewer or studio screen opened from the thumbnail is on top; onResume leaves
     * the video paused while it is set.
     */
    private boolean previewOpened = false;
    /**
     * Set true when videoFilter starts and on any player error; other classes change it through
     * setVideoError. While it is true for a video source, shuffle, both panels and capture answer
     * with a toast instead.
     */
    private boolean videoError = false;
    private ShowcaseView showcaseView;
    /**
     * Current page of the guide, advanced by its button and by back presses. Pages 1 to 6 retarget
     * the guide and page 7 closes it.
     */
    private int showcaseStep = 0;
    private ProgressDialog progressDialog;
    private OrientationListener orientationListener;
    /**
     * Queue of glitch indices for the shuffle button. It is built without 0 and without the glitch
     * active at build time, then shuffled. Shuffles pop from its head and hand picks remove their
     * index.
     */
    private List<Integer> shuffleOrder = new ArrayList<>();
    /**
     * Set by onPause when it cuts a take within the 1500 ms debounce window, so onRecordingStopped
     * deletes that take.
     */
    private boolean discardTake = false;
    /**
     * True between onStop and onResume; while it is set, showPreview does not open ShareFragment.
     */
    private boolean stopped = false;
    /**
     * Last snapped device rotation in degrees, written by OrientationListener through
     * computeRotation.
     */
    private int rotation;
    /**
     * Set by onExitConfirmed so that onRecordingStopped leaves the screen instead of showing the
     * preview.
     */
    private boolean exitAfterRecording = false;
    /**
     * Time of the last accepted photo capture, with -1 meaning none yet. Taps within 500 ms of it
     * are ignored.
     */
    private long lastClickTime = -1;
    /**
     * True from a successful startRecording until onRecordingStopped runs on the UI thread; it
     * picks start or stop on the next capture tap.
     */
    private boolean recording = false;
    /**
     * Time of the last accepted start or stop. Both refuse to act within 1500 ms of it.
     */
    private long lastActionTime = 0;
    /**
     * The OffscreenRecorder render found in the pipeline. It is null until the pipeline is built,
     * and the capture path skips recording while it is null.
     */
    protected OffscreenRecorder recorder;
    private ImageView hideCameraButton;
    /**
     * Button placement reused by every guide page; set in setupShowcase.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * mediaType is MODE_PHOTO (1) or MODE_VIDEO (2). filePath is parsed as a Uri in onCreate.
     */
    public static CameraFilterFragment newInstance(int mediaType, String filePath) {
        CameraFilterFragment fragment = new CameraFilterFragment();
        Bundle args = new Bundle();
        // The arguments Bundle is kept with the fragment, so onCreate reads these values back
        // after recreation too.
        args.putInt(TYPE_KEY, mediaType);
        args.putString(URI_KEY, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mediaType keeps MODE_PHOTO and fileUri stays null.
        if (getArguments() != null) {
            mediaType = getArguments().getInt(TYPE_KEY);
            fileUri = Uri.parse(getArguments().getString(URI_KEY));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initView finds the views and builds the pipeline before bindListeners attaches the
        // listeners, so the setProgress calls in initView fire no seek-bar callback.
        initView(view);
        bindListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        // Created first so that later showProgress and dismissProgress calls have a dialog to act
        // on.
        createProgressDialog();
        hideCameraButton = view.findViewById(R.id.imgHideCamera);
        touchButton = view.findViewById(R.id.imgTouch);
        switchCameraButton = view.findViewById(R.id.imgSwitchCamera);
        switchVideoButton = view.findViewById(R.id.imgSwitchVideo);
        switchPhotoButton = view.findViewById(R.id.imgSwitchPhoto);
        recordButton = view.findViewById(R.id.imgRecord);
        flipCameraButton = view.findViewById(R.id.imgFlipCamera);
        previewImage = view.findViewById(R.id.imgPreview);
        flashButton = view.findViewById(R.id.imgFlash);
        cameraButton = view.findViewById(R.id.imgCamera);
        glitchFxButton = view.findViewById(R.id.imgGlitchFx);
        filterButton = view.findViewById(R.id.imgFilter);
        recordCircle = view.findViewById(R.id.imgRecordCircle);
        recordTimeText = view.findViewById(R.id.tvRecordVideo);
        glitchSeekBar = view.findViewById(R.id.seekbarGlitch);
        filterSeekBar = view.findViewById(R.id.seekbarFilter);
        filterRecycler = view.findViewById(R.id.rvFilter);
        cameraSurface = view.findViewById(R.id.surfaceFitView);
        view.findViewById(R.id.img_shuffle).setOnClickListener(this);
        glitchFilters = FilterRepository.loadGlitchFilters(activity);

        // The starting glitch is the one at position 28, not the no-glitch entry, so a glitch is
        // applied from the first frame. glitchFilters must hold at least 29 entries for this get
        // to succeed.
        glitchIndex = 28;
        currentGlitchFilter = glitchFilters.get(glitchIndex);

        filterList = FilterRepository.loadFilters(activity);
        currentFilter = filterList.get(0);
        orientationListener = new OrientationListener(activity);
        // Runs after glitchIndex is set, so the starting glitch is left out of the first shuffle
        // round.
        shuffleFilterOrder();

        glitchSeekBar.setMax(100);
        glitchSeekBar.setProgress((int) (glitchIntensity * 100));
        glitchSeekBar.setPadding(0, 0, 0, 0);
        glitchSeekBar.setVisibility(View.GONE);

        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterIntensity * 100));
        filterSeekBar.setPadding(0, 0, 0, 0);
        filterSeekBar.setVisibility(View.GONE);

        // The adapter is built on filterItems itself. refreshFilterList and the selection code
        // change that list in place and then notify the adapter.
        filterAdapter = new FilterListAdapter(activity, filterItems).setListener(this);
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setVisibility(View.GONE);

        flipCameraButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        cameraSurface.setVisibility(View.VISIBLE);
        cameraSurface.setScaleType(SurfaceFitView.ScaleType.FIT_CENTER);
        // For a photo the pipeline is ready when photoFilter returns. For a video, videoFilter
        // only starts a thread, so renderer and recorder stay null for a while after initView
        // ends.
        switch (mediaType) {
            case MODE_PHOTO:
                cameraSurface.setRenderMode(1);
                photoFilter();
                break;
            case MODE_VIDEO:
                videoFilter();
                break;
        }

        // ACTIVE_VALUE is static on GlFilter, so it is reset here to match touchGuide, which starts
        // false.
        GlFilter.ACTIVE_VALUE = 0;
        // Brings the list, icons and controls to their starting state: no panel open yet, touch
        // mode off, audio on, video mode and the idle layout.
        refreshFilterList();
        updateTouchIcon();
        updateSwitchIcons();
        updateRecordIcon();
        showRecordControls();
        // The root view gets the touch handler, so touches on free screen area set the strength by
        // x position; see onTouchSeek.
        view.setOnTouchListener((v, e) -> onTouchSeek(v, e));

        // A photo whose bitmap failed to load has already popped this screen in photoFilter, so
        // the guide is built only when there is a source to show.
        if (mediaType != MODE_PHOTO || previewBitmap != null) {
            //Set Showcase view.
            setupShowcase();
        }
        // glitchPanelOpen is forced false so the toggle below opens the glitch panel on entry.
        glitchPanelOpen = false;
        // Because glitchIndex 28 is above 0, this toggle also makes the glitch seek bar visible
        // and sets activeSeekBar to SEEK_GLITCH.
        toggleGlitchPanel();
    }

    /**
     * Idle layout: mode switches shown, recording dot and timer hidden. hideControls is its exact
     * opposite and is used while recording.
     */
    private void showRecordControls() {
        switchVideoButton.setVisibility(View.VISIBLE);
        switchPhotoButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordCircle.setVisibility(View.GONE);
        recordTimeText.setVisibility(View.GONE);
    }

    private void hideControls() {
        switchVideoButton.setVisibility(View.GONE);
        switchPhotoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        recordCircle.setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * The icon shows whether the next take will include audio.
     */
    private void updateRecordIcon() {
        recordButton.setImageResource(recordAudio ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    private void updateTouchIcon() {
        touchButton.setImageResource(touchGuide ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    /**
     * Example: six glitch filters and glitchIndex 2 give [1, 3, 4, 5] in random order. Index 0,
     * the no-glitch entry, is left out on every rebuild.
     */
    private void shuffleFilterOrder() {
        shuffleOrder.clear();

        for (int i = 0; i < glitchFilters.size(); i++) {
            if (glitchIndex == i || i == 0)
                continue;
            shuffleOrder.add(i);
        }

        Collections.shuffle(shuffleOrder);
    }

    /**
     * The filter panel shows the effect items of filterList, the glitch panel the glitch items of
     * glitchFilters. Each item list must line up index for index with its filter list.
     */
    private void refreshFilterList() {
        // Each call builds a fresh item list for the open panel and marks the selected row
        // enabled. With no panel open, items stays empty and the method returns before touching
        // filterItems, so closing a panel leaves the old rows behind the hidden list.
        List<Setting> items = new ArrayList<>();
        if (filterPanelOpen) {
            items = MediaUtils.getEffectItems(activity);
            // filterIndex must be a valid position among the effect items, which relies on that
            // list lining up with filterList.
            items.get(filterIndex).setEnabled(true);
        } else if (glitchPanelOpen) {
            items = MediaUtils.getGlitchItems(activity);
            items.get(glitchIndex).setEnabled(true);
        }

        if (items.size() <= 0) return;

        filterItems.clear();
        filterItems.addAll(items);
        filterAdapter.refreshItems();
        // Scrolls so the selected row is on screen after the list is replaced.
        if (filterPanelOpen) filterRecycler.smoothScrollToPosition(filterIndex);
        else if (glitchPanelOpen) filterRecycler.smoothScrollToPosition(glitchIndex);
    }

    /**
     * Takes the next index from the shuffled queue and swaps the pipeline's glitch to it. The
     * queue is rebuilt when empty, so every non-zero glitch except the one active at rebuild comes
     * up once per round, unless it was picked by hand. Example: queue [4, 1, 3] with glitchIndex 2
     * gives glitchIndex 4 and queue [1, 3].
     */
    private void shuffleFilters(ImageView view) {
        if (shuffleOrder.size() <= 0) shuffleFilterOrder();
        int oldIndex = glitchIndex;
        glitchIndex = shuffleOrder.remove(0);
        // filterItems holds glitch entries only while the glitch panel is open. In any other state
        // those positions belong to another list and are left alone.
        if (glitchPanelOpen) {
            filterItems.get(oldIndex).setEnabled(false);
            filterItems.get(glitchIndex).setEnabled(true);
            filterAdapter.notifyItemChanged(oldIndex);
            filterAdapter.notifyItemChanged(glitchIndex);
        }

        // removeFilter receives the old filter before currentGlitchFilter is replaced. The order of
        // these lines matters.
        renderer.removeFilter(currentGlitchFilter);
        currentGlitchFilter = glitchFilters.get(glitchIndex);
        renderer.addFilter(currentGlitchFilter);
        // Every shuffled glitch starts at half strength, whatever the previous one was set to.
        glitchIntensity = 0.5f;
        currentGlitchFilter.setValue(glitchIntensity);
        // setProgress(50) calls the glitch seek bar listener, which writes the same 0.5 into
        // currentGlitchFilter again.
        glitchSeekBar.setProgress((int) (glitchIntensity * 100));

        // The seek bars are switched only while the glitch panel is open. Otherwise the visible
        // seek bar and activeSeekBar stay as they were.
        if (glitchPanelOpen) {
            if (glitchIndex >= 0 && glitchIndex < filterItems.size())
                filterRecycler.smoothScrollToPosition(glitchIndex);

            if (glitchIndex == 0) {
                // disable GlitchFx
                glitchSeekBar.setVisibility(View.GONE);
                if (filterIndex > 0) {
                    filterSeekBar.setVisibility(View.VISIBLE);
                    activeSeekBar = SEEK_FILTER;
                } else {
                    filterSeekBar.setVisibility(View.GONE);
                    activeSeekBar = SEEK_NONE;
                }
            } else {
                activeSeekBar = SEEK_GLITCH;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches the take lifecycle to the recorder found by photoFilter or the video thread; it
     * runs once per pipeline, right after the recorder is assigned. The callbacks switch to the UI
     * thread because they change views and the window flags.
     */
    protected void setupRecorder() {
        recorder.setRecordListener(new RecordListener() {
            @Override
            public void onStart() {
                activity.runOnUiThread(() -> onRecordingStarted());
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(() -> onRecordingStopped());
            }

            @Override
            public void onStop() {

            }

            private void onRecordingStarted() {
                recordButton.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                cameraButton.setImageResource(R.drawable.ic_video_pause);
                hideControls();
                recordElapsed = 0;
                recordTimeText.setText(DurationFormatter.format(recordElapsed));
                // The first tick lands one second after the start. After three ticks recordElapsed
                // is 3000 and the timer shows DurationFormatter.format(3000).
                handler.postDelayed(recordTimerRunnable, 1000);
                // The screen stays on for the length of the take; onRecordingStopped clears the
                // flag first.
                setKeepScreenOn(true);
            }

            private void onRecordingStopped() {
                setKeepScreenOn(false);
                // Cleared first so the capture button can start a new take after this callback.
                recording = false;
                // Exit path: the take is kept and scanned into the gallery, the please-wait dialog
                // shown by stopVideoRecording is closed, and the screen leaves without a preview.
                if (exitAfterRecording) {
                    handler.removeCallbacks(recordTimerRunnable);
                    try {
                        exitAfterRecording = false;
                        MediaUtils.scanMedia(activity, videoPath);
                        dismissProgress();
                        activity.getSupportFragmentManager().popBackStack();
                        AdController.recordAction(20);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Stops the one-second ticks. The timer text is then reset to zero for the next
                // take.
                handler.removeCallbacks(recordTimerRunnable);
                recordButton.setVisibility(View.VISIBLE);
                cameraButton.setImageResource(R.drawable.ic_video_play);
                showRecordControls();
                recordElapsed = 0;
                recordTimeText.setText(DurationFormatter.format(recordElapsed));
                // discardTake is true only when onPause cut a take inside the 1500 ms window. A
                // normal stop keeps the file, scans it and shows the preview 500 ms later.
                if (!discardTake) {
                    MediaUtils.scanMedia(activity, videoPath);
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.ic_gallery)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false);
                    // This code already runs on the main thread, so a new Handler here posts to
                    // it; the preview loads half a second after the stop report.
                    new Handler().postDelayed(() -> showPreview(options), 500);
                } else {
                    discardTake = false;
                    previewImage.setVisibility(View.VISIBLE);
                    File file = new File(videoPath);
                    if (file.exists()) {
                        file.delete();
                        videoPath = lastVideoPath;
                    }
                }
            }

            // Shows a thumbnail of the new take and records it as lastVideoPath. Unless onStop has
            // run, it then opens ShareFragment and pauses the looping source video behind it.
            private void showPreview(RequestOptions options) {
                Glide.with(activity)
                        .load(videoPath)
                        .apply(options)
                        .into(previewImage);
                // lastVideoPath remembers the last take that reached the preview, so an aborted take
                // can fall back to it.
                lastVideoPath = videoPath;
                previewImage.setVisibility(View.VISIBLE);
                if (videoPath != null && !videoPath.equals("")) {
                    dismissProgress();
                    if (!stopped) {
                        ((MainActivity) activity).showFragment(ShareFragment.newInstance(videoPath, true));
                        AdController.recordAction(20);
                    }
                    // This pause is matched by the resume in onReturnFromPreview or
                    // onPreviewDismissed; onResume does not resume while ShareFragment.visible is
                    // true.
                    if (mediaType == MODE_VIDEO && renderer != null) {
                        ((VideoInput) renderer.getStartPoint()).pause();
                    }
                }
            }
        });
    }

    /**
     * The video thread. PreparedListener and ProgressListener hand the player's prepared and error
     * reports to it.
     */
    public abstract class PlayerHandler extends Thread {
        /**
         * Gives PreparedListener and ProgressListener, which receive this thread as their
         * argument, access to the enclosing fragment.
         */
        public final CameraFilterFragment fragment = CameraFilterFragment.this;

        /**
         * The implementation in videoFilter marks the video as failed, leaves the screen unless
         * the guide is up, and returns false.
         */
        public abstract boolean onPlayerEvent(IMediaPlayer player, int what, int extra);
    }

    /**
     * Static and package-private so that classes holding only a fragment reference can set the
     * private flag.
     */
    static void setVideoError(CameraFilterFragment fragment, boolean videoError) {
        fragment.videoError = videoError;
    }

    /**
     * Builds the video pipeline on a new PlayerHandler thread so initView returns at once.
     * videoError is set true before the thread starts, which blocks shuffle, both panels and
     * capture until setVideoError clears it.
     */
    private void videoFilter() {
        videoError = true;
        Thread videoFilterThread = new PlayerHandler() {
            @Override
            public void run() {
                // Loops the source, starts with only the glitch at glitchIndex, and enables
                // recording to a fixed file; startVideoRecording later points the recorder at a
                // timestamped path through setOutputPath.
                renderer = EZFilter.input(fileUri)
                        .setLoop(true)
                        .addFilter(glitchFilters.get(glitchIndex))
                        .enableRecord(AppPaths.baseDir + "/GlitchVideoEffects/recordCamera2.mp4", true, false)
                        .setPreparedListener(new PreparedListener(this))
                        .setCompletionListener(p -> Logger.log("VideoFilterActivity", "onCompletion"))
                        .setErrorListener(new ProgressListener(this))
                        .into(cameraSurface);

                // If several renders are recorders, the last one found becomes the recorder.
                for (GLRender filter : renderer.getRenders()) {
                    // recorder and renderer are written on this thread and later read on the UI
                    // thread.
                    if (filter instanceof OffscreenRecorder) {
                        recorder = (OffscreenRecorder) filter;
                    }
                }
                // setupRecorder uses recorder, so it has to follow the search.
                setupRecorder();
            }

            @Override
            public boolean onPlayerEvent(IMediaPlayer player, int what, int extra) {

                // Failure is marked first, so the guide's last page and the button checks see it
                // even when leaving is put off. For a video source initView builds showcaseView,
                // so the isShowing call below has an object.
                videoError = true;
                // While isShowing() reports true, leaving is put off. Step 7 of the guide checks
                // videoError and leaves then.
                if (!showcaseView.isShowing()) {
                    Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();

                    try {
                        // Pops back to the entry named after the class of the fragment in
                        // R.id.myLayout, that entry included, removing this screen. Any exception,
                        // such as no fragment there, is printed and the screen stays.
                        Fragment myFragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                        activity.getSupportFragmentManager().popBackStack(myFragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        };

        // The thread runs on its own; the rest of initView continues without waiting for the
        // pipeline.
        videoFilterThread.start();
    }

    /**
     * One JPEG per capture at quality 100, named by the current millisecond under
     * GlitchVideoEffects/Photo. A failed write clears photoPath.
     */
    private void savePhotoToFile(Bitmap bitmap) {
        File directory = new File(AppPaths.baseDir, "/GlitchVideoEffects/Photo/");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        FileOutputStream fos = null;
        ByteArrayOutputStream bytes = null;

        try {
            // The name carries milliseconds, so two captures in the same second, which the 500 ms
            // capture debounce allows, get different files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
            photoPath = AppPaths.baseDir + "/GlitchVideoEffects/Photo/" + timeStamp + ".jpg";
            // photoPath and photoTimestamp are set before the write; a failed write empties
            // photoPath, so no share screen opens for it.
            photoTimestamp = timeStamp;
            File photoFile = new File(photoPath);
            if (!photoFile.exists()) {
                // Only makes sure the file exists; FileOutputStream below writes the whole JPEG
                // into it.
                photoFile.createNewFile();
            }
            bytes = new ByteArrayOutputStream();
            // The JPEG is encoded into memory first and then written in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            fos = new FileOutputStream(photoFile);
            fos.write(bytes.toByteArray());

            //Refresh Gallery.
            MediaUtils.scanMedia(activity, photoPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            photoPath = "";
        } catch (IOException e) {
            e.printStackTrace();
            photoPath = "";
        } finally {
            // Both streams are closed whether or not the write failed; close errors are only
            // printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bytes != null) {
                try {
                    bytes.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the source into previewBitmap, builds a still pipeline with the glitch added first
     * and the colour filter second, and finds its recorder. A failed decode shows an error and
     * pops this screen, leaving renderer null.
     */
    private void photoFilter() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        String realPath = FileUriHelper.getRealPath(activity, fileUri);
        // The GIF test is on the lower-cased Uri text: a Uri ending in ".GIF" goes through
        // MediaStore, while one with anything after ".gif", such as a query, does not.
        if ( fileUri.toString().toLowerCase().endsWith(".gif")){
            try {
                previewBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), fileUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            // Other images load from the resolved file path, with the screen width passed to
            // BitmapLoader as the size.
            previewBitmap = new BitmapLoader(activity).loadBitmap(realPath, displaymetrics.widthPixels);
        }
        if (previewBitmap == null) {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            // Same inclusive pop as the video error path, back past the entry named after the
            // fragment in R.id.myLayout.
            Fragment myFragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
            activity.getSupportFragmentManager().popBackStack(myFragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }

        // The addFilter order sets the stacking: the glitch goes in before the colour filter.
        renderer = EZFilter.input(previewBitmap)
                .addFilter(currentGlitchFilter)
                .addFilter(filterList.get(filterIndex))
                .enableRecord(AppPaths.baseDir + "/GlitchVideoEffects/photoCamera2.jpg", true, false)
                .into(cameraSurface);

        for (GLRender filter : renderer.getRenders()) {
            if (filter instanceof OffscreenRecorder) {
                recorder = (OffscreenRecorder) filter;
            }
        }
        setupRecorder();
    }

    /**
     * Maps the finger's x to 0..100 and applies it to the filter named by activeSeekBar. The cast
     * applies to getX() before the division, and width / 100 is integer division: a width of 1080
     * gives a step of 10, so x 545.7 becomes 545 / 10 = 54, and x 1075 gives 107, clamped to 100.
     */
    private boolean onTouchSeek(View v, MotionEvent event) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int progress = (int) event.getX() / (width / 100);

        if (progress <= 0)
            progress = 0;

        if (progress >= 100)
            progress = 100;

        // The no-glitch and no-filter entries (index 0) take no strength changes.
        if (activeSeekBar == SEEK_GLITCH && glitchIndex > 0) {
            glitchSeekBar.setProgress(progress);
            glitchIntensity = progress / 100f;
            currentGlitchFilter.setValue(glitchIntensity);
        }

        if (activeSeekBar == SEEK_FILTER && filterIndex > 0) {
            filterSeekBar.setProgress(progress);
            filterIntensity = progress / 100f;
            currentFilter.setValue(filterIntensity);
        }

        // While touchGuide is on, ACTIVE_VALUE is 0 during a press and 1 after release. Every other
        // action, moves included, is consumed by returning true.
        if (touchGuide) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    GlFilter.ACTIVE_VALUE = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    GlFilter.ACTIVE_VALUE = 1;
                    break;
                default:
                    // other actions are consumed while touch mode is on
                    return true;
            }
        }

        // Returning false lets the root view's own handling run for press and release, and for
        // every action while touch mode is off.
        return false;
    }

    /**
     * Turning touch mode on starts the filters in the released state (1). Turning it off puts back
     * 0, the value initView sets.
     */
    private void toggleTouchGuide() {
        touchGuide = !touchGuide;
        if (touchGuide) {
            GlFilter.ACTIVE_VALUE = 1;
            Toast.makeText(activity, activity.getString(R.string.touch_guide), Toast.LENGTH_SHORT).show();
        } else {
            GlFilter.ACTIVE_VALUE = 0;
        }
        updateTouchIcon();
    }

    /**
     * Flips the filter panel and closes the glitch panel. Both share filterRecycler, which is then
     * shown or hidden and refilled for whichever panel is now open.
     */
    private void toggleFilterPanel() {
        filterPanelOpen = !filterPanelOpen;
        updateFilterTint();

        if (glitchPanelOpen) {
            glitchPanelOpen = false;
            updateGlitchTint();
        }

        filterRecycler.setVisibility(filterPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();
        // Opening on filter 0, or closing, leaves the seek bars and activeSeekBar as they were.
        if (filterPanelOpen && filterIndex > 0) {
            activeSeekBar = SEEK_FILTER;
            glitchSeekBar.setVisibility(View.GONE);
            filterSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of toggleFilterPanel for the glitch panel: flips it, closes the filter panel and
     * refills the shared list.
     */
    private void toggleGlitchPanel() {
        glitchPanelOpen = !glitchPanelOpen;
        updateGlitchTint();

        if (filterPanelOpen) {
            filterPanelOpen = false;
            updateFilterTint();
        }

        filterRecycler.setVisibility(glitchPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();
        if (glitchPanelOpen && glitchIndex > 0) {
            activeSeekBar = SEEK_GLITCH;
            glitchSeekBar.setVisibility(View.VISIBLE);
            filterSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * The thumbnail follows the mode: the last take in video mode and the last photo in photo
     * mode. The audio toggle is shown only in video mode.
     */
    private void updateSwitchIcons() {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        if (videoMode) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_video);
            cameraButton.setImageResource(R.drawable.ic_video_play);
            recordButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath).apply(options).into(previewImage);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_photo);
            cameraButton.setImageResource(R.drawable.ic_camera);
            recordButton.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath).apply(options).into(previewImage);
        }
    }

    /**
     * Red marks an open filter panel and white a closed one.
     */
    private void updateFilterTint() {
        int color = ContextCompat.getColor(activity, filterPanelOpen ? R.color.colorRed : R.color.colorWhite);
        filterButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The accent colour marks an open glitch panel.
     */
    private void updateGlitchTint() {
        int color = ContextCompat.getColor(activity, (glitchPanelOpen ? R.color.colorAccent : R.color.colorWhite));
        glitchFxButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * All buttons go to onClick, and each seek bar writes its 0..100 position as 0..1 into its
     * current filter.
     */
    private void bindListeners() {
        hideCameraButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchPhotoButton.setOnClickListener(this);
        switchVideoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        glitchFxButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        glitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and also for setProgress calls made in code.
                glitchIntensity = (float) progress / 100;
                currentGlitchFilter.setValue(glitchIntensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filterIntensity = (float) progress / 100;
                currentFilter.setValue(filterIntensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Created here and posted by onRecordingStarted. It reposts itself every 1000 ms until
        // onRecordingStopped removes it.
        recordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    recordElapsed += 1000;
                    recordTimeText.setText(DurationFormatter.format(recordElapsed));
                    handler.postDelayed(this, 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Saves the capture first so photoPath is set, then shows it as the thumbnail. When the save
     * succeeded, it opens ShareFragment with the photo and pauses a video source behind it.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }

        savePhotoToFile(bitmap);
        Glide.with(this).load(bitmap).into(previewImage);

        if (photoPath != null && !photoPath.equals("")) {
            ((MainActivity) activity).showFragment(ShareFragment.newInstance(photoPath, false));
            AdController.recordAction(20);
            if (mediaType == MODE_VIDEO && renderer != null) {
                ((VideoInput) renderer.getStartPoint()).pause();
            }
        }
    }

    public void showCapturedBitmap(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    private void showBitmapOnUiThread(Bitmap bitmap) {
        activity.runOnUiThread(() -> showCapturedBitmap(bitmap));
    }

    /**
     * Hands a captured frame to showBitmap on the UI thread, because that path changes views and
     * opens fragments.
     */
    public void onPhotoCaptured(Bitmap bitmap) {
        activity.runOnUiThread(() -> showCapturedBitmap(bitmap));
    }

    /**
     * Called when a viewer screen returns, which may have removed files. Paths whose file is gone
     * are cleared, and the thumbnail falls back to the gallery icon for the current mode. Example:
     * a deleted last take in video mode leaves videoPath and lastVideoPath as "" and shows the
     * icon. The video source is resumed first.
     */
    public void onReturnFromPreview() {
        previewOpened = false;
        if (mediaType == MODE_VIDEO && renderer != null) {
            ((VideoInput) renderer.getStartPoint()).resume();
        }
        // An empty path gives new File(""), which does not exist, so empty paths stay empty.
        File videoFile = new File(videoPath);
        File photoFile = new File(photoPath);

        if (!videoFile.exists()) {
            videoPath = "";
            lastVideoPath = "";
            if (videoMode) {
                Glide.with(activity).load(R.drawable.ic_gallery).into(previewImage);
            }
        }

        if (!photoFile.exists()) {
            photoPath = "";
            if (!videoMode) {
                Glide.with(activity).load(R.drawable.ic_gallery).into(previewImage);
            }
        }
    }

    /**
     * The same resume as onReturnFromPreview, without checking any files.
     */
    public void onPreviewDismissed() {
        previewOpened = false;
        if (mediaType == MODE_VIDEO && renderer != null) {
            ((VideoInput) renderer.getStartPoint()).resume();
        }
    }

    /**
     * index is the tapped row, applied to the glitch list or the filter list according to the open
     * panel. A tap on the row already selected, or past the end of that list, is ignored.
     */
    @Override
    public void onFilterSelected(int index) {
        if (glitchPanelOpen) {
            if (index == glitchIndex || index >= glitchFilters.size()) return;
            filterItems.get(glitchIndex).setEnabled(false);
            filterItems.get(index).setEnabled(true);
            // Both rows are refreshed so the old one loses its selected look and the new one gains
            // it.
            filterAdapter.notifyItemChanged(index);
            filterAdapter.notifyItemChanged(glitchIndex);

            // The old glitch leaves the pipeline before the reference is replaced; reversing these
            // steps would remove the new filter instead.
            renderer.removeFilter(currentGlitchFilter);
            glitchIndex = index;
            // Integer.valueOf makes remove drop the value rather than the element at that
            // position: queue [5, 7, 9] with index 7 becomes [5, 9], so shuffle does not return to
            // the hand-picked glitch in this round.
            shuffleOrder.remove(Integer.valueOf(index));
            currentGlitchFilter = glitchFilters.get(index);
            renderer.addFilter(currentGlitchFilter);
            glitchIntensity = 0.5f;
            currentGlitchFilter.setValue(glitchIntensity);
            glitchSeekBar.setProgress((int) (glitchIntensity * 100));

            // index 0 is the no-glitch entry. Its seek bar goes, and the filter seek bar takes
            // over if a colour filter is active.
            if (index == 0) {
                // disable GlitchFx
                glitchSeekBar.setVisibility(View.GONE);
                if (filterIndex > 0) {
                    filterSeekBar.setVisibility(View.VISIBLE);
                    activeSeekBar = SEEK_FILTER;
                } else {
                    filterSeekBar.setVisibility(View.GONE);
                    activeSeekBar = SEEK_NONE;
                }
            } else {
                activeSeekBar = SEEK_GLITCH;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }
        } else if (filterPanelOpen) {
            if (index == filterIndex || index >= filterList.size()) return;
            filterItems.get(filterIndex).setEnabled(false);
            filterItems.get(index).setEnabled(true);
            filterAdapter.notifyItemChanged(index);
            filterAdapter.notifyItemChanged(filterIndex);

            // Removes filterList.get(filterIndex) before filterIndex changes, which is the object
            // currently in the pipeline.
            renderer.removeFilter(filterList.get(filterIndex));
            filterIndex = index;
            currentFilter = filterList.get(index);
            renderer.addFilter(currentFilter);
            filterIntensity = 0.5f;
            currentFilter.setValue(filterIntensity);
            filterSeekBar.setProgress((int) (filterIntensity * 100));

            // index 0 is the no-filter entry. The glitch seek bar takes over if a glitch is
            // active; otherwise no seek bar is shown.
            if (index == 0) {
                // disable filter
                filterSeekBar.setVisibility(View.GONE);
                if (glitchIndex > 0) {
                    glitchSeekBar.setVisibility(View.VISIBLE);
                    activeSeekBar = SEEK_GLITCH;
                } else {
                    glitchSeekBar.setVisibility(View.GONE);
                    activeSeekBar = SEEK_NONE;
                }
            } else {
                activeSeekBar = SEEK_FILTER;
                filterSeekBar.setVisibility(View.VISIBLE);
                glitchSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the guide over the whole window, first pointing at the thumbnail, with a blue button
     * centred in the window with 12 dp margins. blockAllTouches keeps taps from reaching the
     * screen underneath while the guide shows, and button clicks go to onShowCaseClick.
     */
    private void setupShowcase() {
        Button button = new Button(activity);
        button.setBackgroundColor(Color.parseColor("#3042EF"));
        button.setTextColor(Color.WHITE);
        TextPaint detailPaint = new TextPaint();
        detailPaint.setColor(Color.parseColor("#ffffff"));
        detailPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        detailPaint.setFakeBoldText(true);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Converts 12 dp to pixels: a density of 2.75 gives 33 px.
        int margin = Float.valueOf(12 * getResources().getDisplayMetrics().density).intValue();
        layoutParams.setMargins(margin, margin, margin, margin);

        showcaseView = new ShowcaseView.Builder(activity)
                .withMaterialShowcase().singleShot(0L).blockAllTouches().setStyle(R.style.CustomShowcaseTheme).useDecorViewAsParent()
                .replaceEndButton(button)
                .setContentTitlePaint(detailPaint)
                .setTarget(new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTextPaint(detailPaint)
                .build();
        showcaseView.setButtonText(activity.getString(R.string.next));
        showcaseView.setButtonPosition(layoutParams);

        showcaseView.overrideButtonClick(this::onShowCaseClick);
    }

    /**
     * showcaseStep is incremented before the switch, so the first click moves from the thumbnail
     * page to step 1. Steps 1 to 6 retarget the guide in turn to capture, glitch, filter, audio,
     * mode switch and touch mode, the last with the done label. Step 7 closes it, and later clicks
     * match no case.
     */
    private void onShowCaseClick(View v)
    {
        ++showcaseStep;
        switch (showcaseStep) {
            case 0:
                showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                showcaseView.setButtonPosition(layoutParams);
                showcaseView.setButtonText(activity.getString(R.string.next));
                break;
            case 1:
                showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                showcaseView.setContentText(activity.getString(R.string.show_case_record));
                showcaseView.setButtonPosition(layoutParams);
                showcaseView.setButtonText(activity.getString(R.string.next));
                break;
            case 2:
                showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                showcaseView.setButtonPosition(layoutParams);
                showcaseView.setButtonText(activity.getString(R.string.next));
                break;
            case 3:
                showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                showcaseView.setButtonPosition(layoutParams);
                showcaseView.setButtonText(activity.getString(R.string.next));
                break;
            case 4:
                showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                showcaseView.setButtonPosition(layoutParams);
                showcaseView.setButtonText(activity.getString(R.string.next));
                break;
            case 5:
                showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                showcaseView.setButtonPosition(layoutParams);
                showcaseView.setButtonText(activity.getString(R.string.next));
                break;
            case 6:
                showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                showcaseView.setButtonPosition(layoutParams);
                showcaseView.setButtonText(activity.getString(R.string.done));
                break;
            case 7:
                showcaseView.hide();

                // If the video failed while the guide was up, the leaving that onPlayerEvent put
                // off happens here.
                if (videoError) {
                    Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                    try {
                        Fragment myFragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                        activity.getSupportFragmentManager().popBackStack(myFragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRecord:
                recordAudio = !recordAudio;
                updateRecordIcon();
                break;

            case R.id.img_shuffle:
                // Shuffle, both panels and capture are refused for a video source until its player
                // is ready; photo sources are not checked.
                if (mediaType == MODE_VIDEO && videoError) {
                    Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                } else {
                    shuffleFilters(null);
                }
                break;

            case R.id.imgCamera:
                onCaptureClicked();
                break;

            // imgSwitchCamera toggles the mode, while imgSwitchPhoto and imgSwitchVideo set it
            // outright.
            case R.id.imgSwitchCamera:
                videoMode = !videoMode;
                updateSwitchIcons();
                break;

            case R.id.imgSwitchPhoto:
                videoMode = false;
                updateSwitchIcons();
                break;

            case R.id.imgSwitchVideo:
                videoMode = true;
                updateSwitchIcons();
                break;

            case R.id.imgFilter:
                if (mediaType == MODE_VIDEO && videoError) {
                    Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                } else {
                    toggleFilterPanel();
                }
                break;

            case R.id.imgGlitchFx:
                if (mediaType == MODE_VIDEO && videoError) {
                    Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                } else {
                    toggleGlitchPanel();
                }
                break;

            case R.id.imgTouch:
                toggleTouchGuide();
                break;
            // pause is called before another screen opens. onReturnFromPreview and onPreviewDismissed
            // call resume afterwards.
            case R.id.imgPreview:
                if (mediaType == MODE_VIDEO && renderer != null) {
                    ((VideoInput) renderer.getStartPoint()).pause();
                }
                // previewOpened keeps onResume from resuming the video while the opened screen is
                // on top.
                previewOpened = true;
                // With a saved take or photo, the matching viewer opens; otherwise StudioFragment
                // opens with videoMode as its argument.
                if (videoMode) {
                    if (videoPath != null && !videoPath.equals("")) {
                        ((MainActivity) activity).showFragment(DisplayVideoFragment.newInstance(videoPath, videoTimestamp, false));
                    } else {
                        ((MainActivity) activity).showFragment(StudioFragment.newInstance(true));
                    }
                } else {
                    if (photoPath != null && !photoPath.equals("")) {
                        ((MainActivity) activity).showFragment(DisplayPhotoFragment.newInstance(photoPath, photoTimestamp));
                    } else {
                        ((MainActivity) activity).showFragment(StudioFragment.newInstance(false));
                    }
                }
                AdController.recordAction(20);
                break;
            case R.id.imgHideCamera:
                // Passes the tap on to the activity's own back handling.
                activity.onBackPressed();
                break;
        }
    }

    private void setKeepScreenOn(boolean on) {
        if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * For a video source nothing happens while videoError is set; after that both source types
     * behave alike. In video mode the tap starts or stops a take if a recorder exists; in photo
     * mode the pipeline captures a frame. Example: taps at t, t+300 and t+600 ms capture at t and
     * t+600 only.
     */
    private void onCaptureClicked() {
        if (mediaType == MODE_VIDEO) {
            if (videoError) {
                Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                return;
            }

            if (videoMode) {
                if (recorder != null) {
                    if (recording) {
                        stopVideoRecording();
                    } else {
                        startVideoRecording();
                    }
                }
            } else {
                if (lastClickTime != -1 && System.currentTimeMillis() <= lastClickTime + 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                try {
                    // The frame goes to the object from captureCallback. A null renderer raises a
                    // NullPointerException here, which is caught and printed.
                    renderer.capture(captureCallback(), true);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            if (videoMode) {
                if (recorder != null) {
                    if (recording) {
                        stopVideoRecording();
                    } else {
                        startVideoRecording();
                    }
                }
            } else {
                if (lastClickTime != -1 && System.currentTimeMillis() <= lastClickTime + 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                try {
                    renderer.capture(captureCallback(), true);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Where a photo capture is handed.
     */
    protected lib.camera.capture.BitmapLoader.BitmapCallback captureCallback() {
        return new BitmapCallback(this);
    }

    /**
     * Starts a take into a timestamped file under the 1500 ms debounce shared with
     * stopVideoRecording. Example: after a start at t, a stop tapped at t+1000 is ignored and one
     * at t+1600 goes through. Two starts are thus at least 3 s apart, so names stamped to the
     * second do not collide.
     */
    private void startVideoRecording() {
        File directory = new File(AppPaths.baseDir, "/GlitchVideoEffects/Video/");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try {
            if (System.currentTimeMillis() <= lastActionTime + 1500) {
                return;
            }

            // Update the last action time
            lastActionTime = System.currentTimeMillis();

            // The audio choice is applied before the take starts.
            recorder.enableAudio(recordAudio);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            videoPath = AppPaths.baseDir + "/GlitchVideoEffects/Video/" + timeStamp + ".mp4";
            videoTimestamp = timeStamp;
            // Replaces the fixed path given to enableRecord, for this take only.
            recorder.setOutputPath(videoPath);
            // When startRecording() returns false recording stays false, so the next tap on imgCamera tries
            // to start again.
            recording = recorder.startRecording();
            if (!recording)
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current take and shows the please-wait dialog. The recorder reports the end
     * through onFinish, whose UI code closes the dialog on the exit path or in showPreview.
     */
    private void stopVideoRecording() {
        if (System.currentTimeMillis() <= lastActionTime + 1500)
            return;

        // Update the last action time
        lastActionTime = System.currentTimeMillis();

        try {
            recorder.stopRecording();
            // The dialog appears only if stopRecording returned without throwing.
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back handling offered to the host. While the guide shows, back advances it exactly like its
     * button; otherwise it closes the open panel, and with no panel open it asks whether to leave.
     */
    public void handleBackPress() {
        if (showcaseView != null && showcaseView.isShowing()) {
            ++showcaseStep;
            switch (showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(layoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(layoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(layoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(layoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(layoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(layoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(layoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 7:
                    showcaseView.hide();

                    if (videoError) {
                        Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                        try {
                            Fragment myFragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(myFragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } else {
            // Closing here does not call refreshFilterList, so filterItems keeps the closed
            // panel's rows until the next toggle refills them.
            if (glitchPanelOpen) {
                glitchPanelOpen = false;
                updateGlitchTint();
                filterRecycler.setVisibility(View.GONE);
            } else if (filterPanelOpen) {
                filterPanelOpen = false;
                updateFilterTint();
                filterRecycler.setVisibility(View.GONE);
            } else {
                showExitDialog();
            }
        }
    }

    private void createProgressDialog() {
        // Not cancelable, so only dismissProgress closes it.
        progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    private void showProgress() {
        // The isShowing checks let show and dismiss be called when the dialog is already in that
        // state.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so only its cancel and ok buttons close it; ok
     * goes on to onExitConfirmed.
     */
    private void showExitDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        dialog.setCancelable(false);

        TextView cancel = dialog.findViewById(R.id.exitCancel);
        TextView ok = dialog.findViewById(R.id.exitOk);

        cancel.setOnClickListener(v -> dialog.dismiss());
        ok.setOnClickListener(v -> onExitConfirmed(dialog, v));

        Window window = dialog.getWindow();
        if (window != null) {
            // Applies the dialog's enter and exit animation style through the window attributes.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog.show();
    }

    private void onExitConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        // While a take is running, leaving is deferred to onRecordingStopped through
        // exitAfterRecording, so the file is finished first.
        if (videoMode && recorder != null && recording) {
            exitAfterRecording = true;
            // A confirmed exit is no double tap: the 1.5 s debounce must not drop this stop.
            lastActionTime = 0;
            stopVideoRecording();
        } else {
            activity.getSupportFragmentManager().popBackStack();
            AdController.recordAction(20);
        }
    }

    /**
     * Snaps a raw orientation in degrees to 0, 90, 180 or 270, with hysteresis: the stored value
     * changes only when the new reading is at least 50 degrees away from it around the circle.
     * Examples: from 0, a reading of 350 is 10 away and keeps 0, while 60 is 60 away and gives
     * (105 / 90) * 90 = 90. From 270, a reading of 340 is 70 away and gives (385 / 90) * 90 % 360
     * = 0.
     */
    private int computeRotation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Circular distance: readings 350 and 0 give min(350, 10) = 10.
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 50);
        }
        return changeOrientation ? (((orientation + 45) / 90 * 90) % 360) : orientationHistory;
    }

    @Override
    public void onPause() {
        // The listener is off while paused; onResume turns it back on.
        orientationListener.disable();
        if (mediaType == MODE_VIDEO && renderer != null) {
            ((VideoInput) renderer.getStartPoint()).pause();
        }

        // A stop within 1500 ms of the last start would be dropped by the debounce in
        // stopVideoRecording. So stopRecording() is called directly here and discardTake is set.
        // onRecordingStopped then sees discardTake true, deletes the short take and puts videoPath
        // back to lastVideoPath.
        if (videoMode && recorder != null && recording) {
            if (System.currentTimeMillis() <= lastActionTime + 1500) {
                discardTake = true;
                recorder.stopRecording();
            } else {
                stopVideoRecording();
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that a take finishing from now on can open ShareFragment again.
        stopped = false;
        orientationListener.enable();
        // pause and resume are paired. pause runs on pause, when the preview opens and after sharing.
        // resume runs here only when no preview or share screen is on top.
        if (mediaType == MODE_VIDEO && renderer != null && !previewOpened && !ShareFragment.visible) {
            ((VideoInput) renderer.getStartPoint()).resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until onResume, showPreview keeps ShareFragment closed.
        stopped = true;
    }

    /**
     * Feeds device orientation into rotation through computeRotation. ORIENTATION_UNKNOWN readings
     * are skipped, so the last rotation stays.
     */
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                rotation = computeRotation(orientation, rotation);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the image view so it lets go of what it shows, and drops the fragment's reference
        // to the decoded source bitmap.
        previewImage.setImageBitmap(null);
        if (previewBitmap != null) {
            previewBitmap = null;
        }
        super.onDestroyView();
    }
}
