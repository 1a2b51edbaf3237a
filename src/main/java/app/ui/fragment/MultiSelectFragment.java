/*
 * Shows either the device's photos or its videos as a selectable list and lets the user share or
 * delete the checked items. The mode comes from the fragment arguments in onCreate. Then
 * onViewCreated finds the views, attaches the matching adapter, starts a background load and wires
 * the buttons. Each item's selected flag holds the selection: taps, select-all and the count label
 * all read or write it, and share and delete gather the flagged items at the moment they are
 * pressed. Deletion runs on a worker thread behind a confirm dialog, then reloads the list and
 * posts a message to the main activity's static handler.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.videoeffects.bean.PhotoItem;
import com.bs.videoeffects.bean.VideoItem;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.videomaker.effects.glitchvideo.R;

import app.permission.BaseFragment;
import app.ui.gallery.PhotoAdapter;
import app.ui.gallery.VideoListAdapter;
import app.util.AppUtils;
import app.util.FileUriHelper;
import app.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for both adapter types, though only the one matching searchType is created
 * and given this listener.
 */
public class MultiSelectFragment extends BaseFragment
        implements PhotoAdapter.OnPhotoActionListener, VideoListAdapter.VideoActionListener {


    private TextView emptyText;
    private static final String SEARCH_TYPE_KEY = "SEARCH_TYPE";
    private PhotoAdapter photoAdapter;
    private View progressLayout;
    private TextView selectAllText;
    private ProgressBar progressBar;
    private VideoListAdapter videoAdapter;
    private ImageView hideButton;
    private TextView selectedText;
    private View deleteButton;
    private View shareButton;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreate; every branch tests only for 1, so any other value takes the video
     * path.
     */
    private int searchType = 0; //1 : photo , 0 : video
    /**
     * True means the next select-all tap marks every item; false means it clears them. The tap
     * handlers and the load tasks set it to match the current selection.
     */
    private boolean allSelected = true;
    /**
     * The load tasks refill these lists in place rather than assigning new ones, so the reference
     * passed to the adapter in initViews stays the same object.
     */
    private List<PhotoItem> photoItems = new ArrayList<>();
    private List<VideoItem> videoItems = new ArrayList<>();

    /**
     * Copies the flagged items of the active mode into a new list, so the dialog acts on the
     * selection as it stood when delete was pressed. If nothing is flagged, a toast appears and no
     * dialog opens.
     */
    private void confirmDeleteSelected() {
        if(searchType == 1){
            List<PhotoItem> photoDeleteList = new ArrayList<>();
            for(int i = 0; i < photoItems.size(); i++){
                if(photoItems.get(i).selected){
                    photoDeleteList.add(photoItems.get(i));
                }
            }
            if(photoDeleteList.size() == 0){
                Toast.makeText(activity,activity.getString(R.string.no_file_selected),Toast.LENGTH_SHORT).show();
            }else {
                showPhotoDeleteDialog(photoDeleteList);
            }

        }else {
            List<VideoItem> videoDeleteList = new ArrayList<>();
            for(int i = 0; i < videoItems.size(); i++){
                if(videoItems.get(i).selected){
                    videoDeleteList.add(videoItems.get(i));
                }
            }
            if(videoDeleteList.size() == 0){
                Toast.makeText(activity,activity.getString(R.string.no_file_selected),Toast.LENGTH_SHORT).show();
            }else {
                showVideoDeleteDialog(videoDeleteList);
            }
        }
    }

    private void onBackClicked(View view) {
        activity.onBackPressed();
    }

    private void onSelectAllClicked(View view) {
        toggleSelectAll();
    }

    private void onShareClicked(View view) {
        shareSelected();
    }

    private void onDeleteClicked(View view) {
        confirmDeleteSelected();
    }

    /**
     * Starts the delete on AsyncTask's default serial executor and closes the dialog at once;
     * progress then shows through progressLayout.
     */
    private void onConfirmPhotoDelete(List<PhotoItem> photoDeleteList, Dialog dialog, View view) {
        new PhotoDeleteTask(photoDeleteList).execute();
        dialog.dismiss();
    }
    private void onConfirmVideoDelete(List<VideoItem> videoDeleteList, Dialog dialog, View view) {
        new VideoDeleteTask(videoDeleteList).execute();
        dialog.dismiss();
    }


    /**
     * Passing the mode through the arguments bundle lets searchType survive re-creation of the
     * fragment by the system, which a constructor parameter would not.
     */
    public static MultiSelectFragment newInstance(int searchType){
        MultiSelectFragment fragment = new MultiSelectFragment();
        Bundle b = new Bundle();
        b.putInt(SEARCH_TYPE_KEY,searchType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Sets every item's flag in the active list according to allSelected, then inverts it.
     * Example: with five videos and allSelected true, all five become flagged, the label reads
     * Select files (5) and the button reads Deselect all. allSelected ends false, so the next tap
     * clears them and shows zero.
     */
    @SuppressLint("SetTextI18n")
    private void toggleSelectAll(){
        if(allSelected){
            if(searchType == 1){
                for(int i = 0; i < photoItems.size(); i++){
                    photoItems.get(i).selected = true;
                }
                photoAdapter.refresh();
                selectedText.setText("Select files (" + photoItems.size() + ")");
            }else {
                for(int i = 0; i < videoItems.size(); i++){
                    videoItems.get(i).selected = true;
                }
                videoAdapter.refresh();
                selectedText.setText("Select files (" + videoItems.size() + ")");
            }
            selectAllText.setText("Deselect all");
        }else {
            if(searchType == 1){
                for(int i = 0; i < photoItems.size(); i++){
                    photoItems.get(i).selected = false;
                }
                photoAdapter.refresh();
            }else {
                for(int i = 0; i < videoItems.size(); i++){
                    videoItems.get(i).selected = false;
                }
                videoAdapter.refresh();
            }
            selectAllText.setText("Select all");
            selectedText.setText("Select files (0)");
        }

        allSelected = !allSelected;
    }

    /**
     * Must run after initViews, because the buttons stay null until the views are found there.
     */
    private void setListeners(){
        hideButton.setOnClickListener(new BackClickListener(this));

        selectAllText.setOnClickListener(view -> {
            toggleSelectAll();
        });
        shareButton.setOnClickListener(view -> {
            shareSelected();
        });
        deleteButton.setOnClickListener(view -> {
            confirmDeleteSelected();
        });

    }


    /**
     * Besides finding views, this loads the banner ad, builds only the adapter for the current
     * mode, keeps select-all hidden until a load finds items, and starts the first load.
     */
    private void initViews(View v){
        FrameLayout adContainer = v.findViewById(R.id.admobBanner);
        AppUtils.loadBannerAd(activity,adContainer);
        hideButton = v.findViewById(R.id.imgHideMultil);
        selectedText = v.findViewById(R.id.tvSelectedFile);
        selectAllText = v.findViewById(R.id.tvSelectAll);
        emptyText = v.findViewById(R.id.tvNoDataMultil);
        progressBar = v.findViewById(R.id.progressMultil);
        shareButton = v.findViewById(R.id.layoutShareMultil);
        deleteButton = v.findViewById(R.id.layoutDeleteMultil);
        progressLayout = v.findViewById(R.id.layoutProgress);

        recyclerView = v.findViewById(R.id.rvMultil);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        if(searchType == 1){
            photoAdapter = new PhotoAdapter(activity,photoItems, 3).setListener(this);
            recyclerView.setAdapter(photoAdapter);
        }else {
            videoAdapter = new VideoListAdapter(activity,videoItems, 3).setListener(this);
            recyclerView.setAdapter(videoAdapter);
        }

        selectAllText.setText(allSelected ? "Select all": "Deselect all");
        selectAllText.setVisibility(View.GONE);

        reloadItems();
    }

    /**
     * Converts each flagged item's path to a Uri through FileUriHelper, keeping list order.
     */
    private void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
        if(searchType == 1){
            for(int i = 0; i < photoItems.size(); i++){
                if(photoItems.get(i).selected){
                    Uri uri = FileUriHelper.getUri(activity, new File(photoItems.get(i).getPath()));
                    uris.add(uri);
                }
            }
        }else {
            for(int i = 0; i < videoItems.size(); i++){
                if(videoItems.get(i).selected){
                    Uri uri = FileUriHelper.getUri(activity, new File(videoItems.get(i).getPath()));
                    uris.add(uri);
                }
            }
        }

        // With no Uris a toast appears. Exactly one goes to shareMedia and two or more go to
        // shareUriList; isVideo is true only in video mode.
        if(uris.size() == 0){
            Toast.makeText(activity,activity.getString(R.string.no_file_selected),Toast.LENGTH_SHORT).show();
        }else {
            if(uris.size() == 1){
                boolean isVideo = searchType == 0;
                MediaUtils.shareMedia(activity,uris.get(0),isVideo);
            }else {
                boolean isVideo = searchType == 0;
                MediaUtils.shareUriList(activity,uris,isVideo);
            }
        }
    }

    /**
     * Builds a title-less dialog from dialog_delete_question. Cancel only dismisses it, and OK
     * hands the captured list to onConfirmPhotoDelete.
     */
    private void showPhotoDeleteDialog(List<PhotoItem> photoDeleteList) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        TextView tvTitle = dialog.findViewById(R.id.tvDeleteQuestion);
        tvTitle.setText(activity.getString(R.string.delete_list_file_question));

        TextView cancel = dialog.findViewById(R.id.deleteCancel);
        TextView delete = dialog.findViewById(R.id.deleteOK);
        cancel.setOnClickListener(v -> dialog.dismiss());
        delete.setOnClickListener(v -> onConfirmPhotoDelete(photoDeleteList,dialog,v));

        // getWindow can return null, so the exit and entry animation style is applied only when a
        // window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog.show();
    }
    /**
     * Same dialog as showPhotoDeleteDialog, routed to onConfirmVideoDelete.
     */
    private void showVideoDeleteDialog(List<VideoItem> videoDeleteList) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        TextView tvTitle = dialog.findViewById(R.id.tvDeleteQuestion);
        tvTitle.setText(activity.getString(R.string.delete_list_file_question));

        TextView cancel = dialog.findViewById(R.id.deleteCancel);
        TextView delete = dialog.findViewById(R.id.deleteOK);
        cancel.setOnClickListener(v -> dialog.dismiss());
        delete.setOnClickListener(v -> onConfirmVideoDelete(videoDeleteList,dialog,v));

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog.show();
    }




    public void onBackClick(View view) {
        activity.onBackPressed();
    }

    /**
     * Toggles one photo, then recounts every flag instead of keeping a running total, and updates
     * both labels to match.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onPhotoClicked(PhotoItem photoItem, int position) {
        photoItem.selected = !photoItem.selected;
        photoAdapter.refreshItem(position);
        int selectedCount = 0;

        // Example: three photos with two flagged; tapping the third gives a count of 3, equal to
        // the list size, so allSelected turns false and the button offers Deselect all.
        for(int i = 0; i < photoItems.size(); i++){
            if(photoItems.get(i).selected){
                selectedCount += 1;
            }
        }

        selectedText.setText("Select files (" + selectedCount + ")");

        if(selectedCount == photoItems.size()){
            allSelected = false;
            selectAllText.setText(activity.getString((R.string.deselect_all)));
            selectAllText.setText("Deselect all");
        }else {
            allSelected = true;
            selectAllText.setText("Select all");
        }

    }


    /**
     * Long presses have no action on this screen.
     */
    @Override
    public void onPhotoLongClicked(PhotoItem item, int position) {

    }

    /**
     * Video twin of onPhotoClicked.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onVideoClicked(VideoItem videoItem, int position) {
        videoItem.selected = !videoItem.selected;
        videoAdapter.refreshItem(position);
        int selectedCount = 0;

        for(int i = 0; i < videoItems.size(); i++){
            if(videoItems.get(i).selected){
                selectedCount += 1;
            }
        }

        selectedText.setText("Select files (" + selectedCount + ")");

        // Any count short of the full list sets allSelected back to true, so the next select-all
        // tap flags everything.
        if(selectedCount == videoItems.size()){
            allSelected = false;
            selectAllText.setText("Deselect all");
        }else {
            allSelected = true;
            selectAllText.setText("Select all");
        }
    }

    @Override
    public void onVideoLongClicked(VideoItem item, int position) {

    }

    /**
     * Rename and single-item delete callbacks from the adapters are ignored here; deletion goes
     * through the batch tasks below.
     */
    @Override
    public void onPhotoRenamed(PhotoItem item) {

    }

    @Override
    public void onPhotoDeleted(PhotoItem item) {

    }

    @Override
    public void onVideoRenamed(VideoItem item) {

    }

    @Override
    public void onVideoDeleted(VideoItem item) {

    }



    /**
     * Starts a load on AsyncTask's thread pool executor. The reloads after a delete use plain
     * execute(), which runs on the serial executor instead.
     */
    public void reloadItems() {
        if(searchType == 1){
            new PhotoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            new VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs before onViewCreated, so initViews sees the final searchType. Without arguments the
     * value stays 0 and the screen works in video mode.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            searchType = getArguments().getInt(SEARCH_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multil_select,container,false);
    }

    /**
     * Order matters: initViews fills the view fields that setListeners then uses.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
    }


    /**
     * An inner, non-static task, so it can reach the fragment's fields and activity. loadPhotos
     * runs on the worker thread, and the result is applied on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class PhotoLoadTask extends AsyncTask<Void, Void, List<PhotoItem>> {

        @Override
        public List<PhotoItem> doInBackground(Void... params) {
            return MediaUtils.loadPhotos(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(List<PhotoItem> list) {
            super.onPostExecute(list);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Clears and copies into the existing list so the adapter's list reference still
            // matches photoItems.
            photoItems.clear();
            photoItems.addAll(list);
            if (photoItems == null || photoItems.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                selectAllText.setVisibility(View.VISIBLE);
            }
            photoAdapter.refresh();

            // After every load, the count label, allSelected and the select-all text return to the
            // no-selection state, whatever the selection was before.
            selectedText.setText("Select files (0)");
            allSelected = true;
            selectAllText.setVisibility(photoItems.isEmpty() ? View.GONE : View.VISIBLE);
            selectAllText.setText("Select all");

        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as PhotoLoadTask, using MediaUtils.loadVideos and the video adapter.
     */
    @SuppressLint("StaticFieldLeak")
    public class VideoLoadTask extends AsyncTask<Void, Void, List<VideoItem>> {

        @Override
        public List<VideoItem> doInBackground(Void... params) {
            return MediaUtils.loadVideos(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(List<VideoItem> list) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            videoItems.clear();
            // Like the photo task, this replaces the contents of videoItems rather than the list
            // object.
            videoItems.addAll(list);
            if (videoItems == null || videoItems.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                selectAllText.setVisibility(View.VISIBLE);
            }
            videoAdapter.refresh();

            selectedText.setText("Select files (0)");
            allSelected = true;
            selectAllText.setVisibility(videoItems.isEmpty() ? View.GONE : View.VISIBLE);
            selectAllText.setText("Select all");

        }

        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes the captured videos on a worker thread. progressLayout stays visible while it runs,
     * then the list reloads and the result is reported.
     */
    @SuppressLint("StaticFieldLeak")
    public class VideoDeleteTask extends AsyncTask<Void, Void, Void> {
        private List<VideoItem> list;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from the
         * background step visible to onPostExecute.
         */
        private boolean failed = false;

        public VideoDeleteTask(List<VideoItem> list){
            this.list = list;
        }

        /**
         * Only paths that still exist are deleted and then passed to scanMedia. Paths already gone
         * are skipped without any message; a file that stays sets failed.
         */
        @Override
        public Void doInBackground(Void... params) {
            for(int i = 0; i < list.size(); i++){
                String path = list.get(i).getPath();
                File file = new File(path);
                if(file.exists()){
                    if(!file.delete()) failed = true;
                    MediaUtils.scanMedia(activity,path);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after every path has been tried.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            progressLayout.setVisibility(View.GONE);
            // A fresh load is needed because the deleted items are still in videoItems until it
            // finishes.
            new VideoLoadTask().execute();

            // One toast covers the whole batch: a single file that would not delete switches it to
            // the failure message, even if the others were removed.
            Toast.makeText(activity,activity.getString(failed ? R.string.cannot_delete_file : R.string.delete_success),Toast.LENGTH_SHORT).show();

            // The handler is a static field of MainActivity and may be null, so the message is
            // sent only when it is set; this task sends code 2.
            Handler handler = MainActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Photo counterpart of VideoDeleteTask. It differs only in the item type, the reload task it
     * starts and the handler message code, 1 here.
     */
    @SuppressLint("StaticFieldLeak")
    public class PhotoDeleteTask extends AsyncTask<Void, Void, Void> {
        private List<PhotoItem> list;
        private boolean failed = false;

        public PhotoDeleteTask(List<PhotoItem> list){
            this.list = list;
        }

        /**
         * scanMedia runs for each path that existed before the attempt, whether or not its delete
         * succeeded, so the media scan is requested in both cases.
         */
        @Override
        public Void doInBackground(Void... params) {
            for(int i = 0; i < list.size(); i++){
                String path = list.get(i).getPath();
                File file = new File(path);
                if(file.exists()){
                    if(!file.delete()) failed = true;
                    MediaUtils.scanMedia(activity,path);
                }
            }
            return null;
        }

        /**
         * As in the video task, the toast reflects the whole batch and the list reloads on the
         * serial executor.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            progressLayout.setVisibility(View.GONE);
            new PhotoLoadTask().execute();
            Toast.makeText(activity,activity.getString(failed ? R.string.cannot_delete_file : R.string.delete_success),Toast.LENGTH_SHORT).show();

            Handler handler = MainActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

    }
}
