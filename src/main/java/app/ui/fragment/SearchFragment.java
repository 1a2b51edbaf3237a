/*
 * Searches the device's photos or videos by name and lets the user open, multi-select, share or
 * delete the matches. searchType comes from the arguments built by newInstance; 1 selects photo
 * mode, any other value selects video mode, and most methods below branch on it. initViews creates
 * one adapter over the full item list and calls reloadData, whose load task refills that list off
 * the main thread and then reapplies the current query, so the adapter ends up showing the
 * filtered list. Long clicks switch the static normalMode flag into multi-select; delete and share
 * read the selected flags from the full list. A finished delete resets selection, reloads, and
 * posts a message to MainActivity.handler.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.videoeffects.bean.PhotoItem;
import com.bs.videoeffects.bean.VideoItem;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;
import app.ui.gallery.PhotoAdapter;
import app.ui.gallery.VideoListAdapter;
import app.util.AppUtils;
import app.util.FileUriHelper;
import app.util.KeyboardUtils;
import app.util.MediaUtils;
import lib.core.ads.AdController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the four toolbar buttons, and both adapters report clicks, long
 * clicks, renames and deletes back to it.
 */
public class SearchFragment extends BaseFragment implements PhotoAdapter.OnPhotoActionListener, VideoListAdapter.VideoActionListener, View.OnClickListener {
    /**
     * Argument key shared by newInstance and onCreate; because fragment arguments survive
     * recreation, the search type is kept when the fragment is rebuilt.
     */
    private static final String SEARCH_TYPE_KEY = "SEARCH_TYPE";
    // true while the search bar is shown, false while items are being multi-selected
    public static boolean normalMode = true;
    private PhotoAdapter photoAdapter;
    private ProgressBar progressBar;
    private ImageView cancelButton, deleteButton, hideButton, shareButton;
    private EditText searchEditText;
    private TextView noDataText;
    private VideoListAdapter videoAdapter;
    private View loadingLayout, searchLayout, multiSelectLayout;
    private RecyclerView resultRecycler;
    // 1 searches photos, anything else searches videos
    private int searchType = 0;
    /**
     * Full, unfiltered result of the last load. The adapter is constructed on this list, and
     * selection reset, share and delete all read from it rather than from the filtered lists.
     */
    private List<PhotoItem> photoItems = new ArrayList<>();
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Last query typed, kept so that a reload can reapply it. It starts empty, which matches every
     * name.
     */
    private String searchText = "";
    /**
     * Rebuilt in place by filterVideos on each query and then handed to the video adapter.
     */
    private List<VideoItem> filteredVideos = new ArrayList<>();
    private List<PhotoItem> filteredPhotos = new ArrayList<>();

    @Override
    public void onClick(View view) {
        // Cancel clears a non-empty query; the text watcher then refilters with an empty string,
        // which shows every item again. Hide closes the screen through the activity's back
        // handling.
        switch (view.getId()) {
            case R.id.imgCancelSearch:
                String query = searchEditText.getText().toString();
                if (!query.equals("")) {
                    searchEditText.setText("");
                    return;
                }
                return;
            case R.id.imgDeleteSearch:
                deleteSelected();
                break;
            case R.id.imgHideSearch:
                this.activity.onBackPressed();
                return;
            case R.id.imgShareSearch:
                shareSelected();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, searchType stays 0, so the fragment searches videos.
        if (getArguments() != null) {
            this.searchType = getArguments().getInt(SEARCH_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate( R.layout.fragment_search, viewGroup, false);
    }

    @Override
    public void onStop() {
        // Closes the soft keyboard each time the fragment stops.
        hideKeyboard();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views must be bound first, because setListeners dereferences the fields that initViews
        // fills.
        initViews(view);
        setListeners();
    }

    @Override
    public void onPhotoClicked(PhotoItem photoItem, int position) {
        // In normal mode a click opens the photo in a new fragment and records an open with
        // AdController. In select mode it toggles the item's selected flag and redraws only that
        // row.
        if (normalMode) {
            hideKeyboard();
            ((MainActivity) this.activity).addFragment(DisplayPhotoFragment.newInstance(photoItem.getPath(), photoItem.getName()));
            AdController.recordOpen(20);
            return;
        }
        photoItem.selected = !photoItem.selected;
        this.photoAdapter.notifyItemChanged(position);
    }

    @Override
    public void onPhotoDeleted(PhotoItem photoItem) {
        // A rename or delete reported by the adapter reloads the list and, when
        // MainActivity.handler exists, sends it message 1; the video callbacks send 2 instead.
        reloadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onPhotoLongClicked(PhotoItem photoItem, int position) {
        hideKeyboard();
        // Only the first long click enters select mode; later long clicks just close the keyboard.
        // The bars are swapped before the adapter is switched.
        if (normalMode) {
            normalMode = false;
            updateLayoutMode();
            this.photoAdapter.setSelectMode(true);
        }
    }

    @Override
    public void onPhotoRenamed(PhotoItem photoItem) {
        reloadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onVideoClicked(VideoItem videoItem, int position) {
        if (normalMode) {
            hideKeyboard();
            ((MainActivity) this.activity).addFragment(DisplayVideoFragment.newInstance(videoItem.getPath(), videoItem.getName(), true));
            return;
        }
        videoItem.selected = !videoItem.selected;
        this.videoAdapter.notifyItemChanged(position);
    }

    @Override
    public void onVideoDeleted(VideoItem videoItem) {
        reloadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onVideoLongClicked(VideoItem videoItem, int position) {
        hideKeyboard();
        if (normalMode) {
            normalMode = false;
            updateLayoutMode();
            this.videoAdapter.setSelectionMode(true);
        }
    }

    @Override
    public void onVideoRenamed(VideoItem videoItem) {
        reloadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        this.hideButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        // Filters after every edit. searchText is stored first, so a later reload reapplies the
        // same query.
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                searchText = editable.toString();
                if (searchType == 1) {
                    filterPhotos(editable.toString());
                } else {
                    filterVideos(editable.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });
        // The keyboard's search key reruns the filter on the current text and consumes the action.
        // Other actions return false, so their default handling continues.
        this.searchEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(textView, actionId, keyEvent));
        resultRecycler.setOnTouchListener(new VideoTouchListener(this));
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (this.searchType == 1) {
                filterPhotos(searchEditText.getText().toString());
            } else {
                filterVideos(searchEditText.getText().toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false so that the touch still reaches the list after the keyboard is hidden.
     */
    private boolean onTouchHideKeyboard(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * Attaches the adapter for the current type before starting a load, so the load task's notify
     * and filter calls have an adapter to act on. The keyboard is opened last so the user can type
     * at once.
     */
    private void initViews(View view) {
        FrameLayout bannerContainer = view.findViewById(R.id.admobBanner);
        AppUtils.loadBannerAd(this.activity, bannerContainer);
        this.hideButton = view.findViewById(R.id.imgHideSearch);
        this.cancelButton = view.findViewById(R.id.imgCancelSearch);
        this.searchEditText = view.findViewById(R.id.edtSearch);
        this.progressBar = view.findViewById(R.id.progressSearch);
        this.noDataText = view.findViewById(R.id.tvNoDataSearch);
        this.resultRecycler = view.findViewById(R.id.rvSearch);
        this.searchLayout = view.findViewById(R.id.layoutSearch);
        this.multiSelectLayout = view.findViewById(R.id.layoutMultilSearch);
        this.shareButton = view.findViewById(R.id.imgShareSearch);
        this.deleteButton = view.findViewById(R.id.imgDeleteSearch);
        this.loadingLayout = view.findViewById(R.id.layoutProgressSearch);
        // normalMode is static and shared by all instances, so it is forced back to normal here.
        normalMode = true;
        updateLayoutMode();
        this.resultRecycler.setLayoutManager(new LinearLayoutManager(this.activity));
        if (this.searchType == 1) {
            this.photoAdapter = new PhotoAdapter(this.activity, this.photoItems, 2).setListener(this);
            this.resultRecycler.setAdapter(this.photoAdapter);
        } else {
            this.videoAdapter = new VideoListAdapter(this.activity, this.videoItems, 2).setListener(this);
            this.resultRecycler.setAdapter(this.videoAdapter);
        }
        reloadData();
        KeyboardUtils.showKeyboard(this.activity, this.searchEditText);
    }

    /**
     * Collects checked items from the full list of the current type. With none checked it shows a
     * toast; otherwise it asks for confirmation before anything is deleted.
     */
    private void deleteSelected() {
        if (this.searchType == 1) {
            ArrayList selectedPhotos = new ArrayList();
            for (int i = 0; i < this.photoItems.size(); i++) {
                if (this.photoItems.get(i).selected) {
                    selectedPhotos.add(this.photoItems.get(i));
                }
            }
            if (selectedPhotos.size() == 0) {
                Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
                return;
            }
            showPhotoDeleteDialog(selectedPhotos);
            return;
        }
        ArrayList selectedVideos = new ArrayList();
        for (int i = 0; i < this.videoItems.size(); i++) {
            if (this.videoItems.get(i).selected) {
                selectedVideos.add(this.videoItems.get(i));
            }
        }
        if (selectedVideos.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        showVideoDeleteDialog(selectedVideos);
    }

    /**
     * Case-insensitive substring match on the item name: "cat" matches "My_Cat.jpg" but not
     * "dog.jpg", and an empty query matches every item. The result replaces the adapter's contents
     * and decides whether the no-data text shows.
     */
    private void filterPhotos(String search) {
        this.filteredPhotos.clear();
        for (PhotoItem photoItem : this.photoItems) {
            if (photoItem.getName().toLowerCase().contains(search.toLowerCase())) {
                this.filteredPhotos.add(photoItem);
            }
        }
        // The "no data" text reflects the filtered result.
        if (this.filteredPhotos.size() <= 0) {
            this.noDataText.setVisibility(View.VISIBLE);
        } else {
            this.noDataText.setVisibility(View.GONE);
        }
        this.photoAdapter.setPhotos(this.filteredPhotos);
    }

    /**
     * Same matching as filterPhotos, applied to the video list and the video adapter.
     */
    private void filterVideos(String search) {
        this.filteredVideos.clear();
        for (VideoItem videoItem : this.videoItems) {
            if (videoItem.getName().toLowerCase().contains(search.toLowerCase())) {
                this.filteredVideos.add(videoItem);
            }
        }
        if (this.filteredVideos.size() <= 0) {
            this.noDataText.setVisibility(View.VISIBLE);
        } else {
            this.noDataText.setVisibility(View.GONE);
        }
        this.videoAdapter.setVideos(this.filteredVideos);
    }

    /**
     * Hides the soft keyboard for the search field's window and drops the field's focus. The focus
     * is cleared even when no input manager is returned.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
        }
        searchEditText.clearFocus();
    }

    /**
     * Builds a content URI for each selected file through FileUriHelper. With none selected it
     * shows a toast; one file goes to shareMedia and several go to shareUriList, and both of those
     * paths then leave select mode. The video flag is true only when searchType is 0.
     */
    private void shareSelected() {
        ArrayList<Uri> selectedUris = new ArrayList<>();
        if (this.searchType == 1) {
            for (int i = 0; i < this.photoItems.size(); i++) {
                if (this.photoItems.get(i).selected) {
                    selectedUris.add(FileUriHelper.getUriForFile(this.activity, new File(this.photoItems.get(i).getPath())));
                }
            }
        } else {
            for (int i = 0; i < this.videoItems.size(); i++) {
                if (this.videoItems.get(i).selected) {
                    selectedUris.add(FileUriHelper.getUriForFile(this.activity, new File(this.videoItems.get(i).getPath())));
                }
            }
        }
        if (selectedUris.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
        } else if (selectedUris.size() == 1) {
            boolean isVideoShare = this.searchType == 0;
            MediaUtils.shareMedia(this.activity, selectedUris.get(0), isVideoShare);
            resetSelection();
        } else {
            boolean isVideoSelection = this.searchType == 0;
            MediaUtils.shareUriList(this.activity, selectedUris, isVideoSelection);
            resetSelection();
        }
    }

    /**
     * Starts the background delete of the given items, then closes the confirmation dialog.
     */
    private void confirmPhotoDelete(List items, Dialog deleteDialog, View v) {
        new PhotoDeleteTask(items).execute();
        deleteDialog.dismiss();
    }

    private void confirmVideoDelete(List items, Dialog deleteDialog, View v) {
        new VideoDeleteTask(items).execute();
        deleteDialog.dismiss();
    }

    /**
     * Builds an untitled confirmation dialog. Cancel only dismisses it, while confirm hands the
     * same item list to confirmPhotoDelete. The window animation is set only if the dialog has a
     * window.
     */
    private void showPhotoDeleteDialog(List items) {
        Dialog deleteDialog = new Dialog(activity);
        // Android requires the feature to be requested before setContentView.
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView( R.layout.dialog_delete_question);
        ((TextView) deleteDialog.findViewById(R.id.tvDeleteQuestion)).setText(activity.getString(R.string.delete_list_file_question));
        TextView cancelButton = deleteDialog.findViewById(R.id.deleteCancel);
        TextView confirmButton = deleteDialog.findViewById(R.id.deleteOK);
        cancelButton.setOnClickListener(v -> {
            deleteDialog.dismiss();
        });
        confirmButton.setOnClickListener(v -> {
            confirmPhotoDelete(items, deleteDialog, v);
        });
        Window window = deleteDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        deleteDialog.show();
    }

    /**
     * Same dialog as showPhotoDeleteDialog, wired to confirmVideoDelete.
     */
    private void showVideoDeleteDialog(List items) {
        Dialog deleteDialog = new Dialog(activity);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView( R.layout.dialog_delete_question);
        ((TextView) deleteDialog.findViewById(R.id.tvDeleteQuestion)).setText(activity.getString(R.string.delete_list_file_question));
        TextView cancelButton = deleteDialog.findViewById(R.id.deleteCancel);
        TextView confirmButton = deleteDialog.findViewById(R.id.deleteOK);
        cancelButton.setOnClickListener(v -> {
            deleteDialog.dismiss();
        } );
        confirmButton.setOnClickListener(v -> {
            confirmVideoDelete(items, deleteDialog, v);
        });
        Window window = deleteDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        deleteDialog.show();
    }

    /**
     * Shows exactly one of the two bars: the search bar in normal mode, the multi-select bar
     * otherwise.
     */
    private void updateLayoutMode() {
        if (normalMode) {
            this.searchLayout.setVisibility(View.VISIBLE);
            this.multiSelectLayout.setVisibility(View.GONE);
            return;
        }
        this.searchLayout.setVisibility(View.GONE);
        this.multiSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes the given photo files off the main thread and shows the loading overlay while it
     * runs. As an inner class it reaches the fragment's views and activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class PhotoDeleteTask extends AsyncTask<Void, Void, Void> {
        private List<PhotoItem> photos;
        /**
         * Set when any existing file fails to delete, and decides which toast shows. It is written
         * on the background thread and read in onPostExecute.
         */
        private boolean failed = false;

        public PhotoDeleteTask(List<PhotoItem> aPhotos) {
            this.photos = aPhotos;
        }

        @Override
        public Void doInBackground(Void... voids) {
            for (int i = 0; i < this.photos.size(); i++) {
                String filePath = this.photos.get(i).getPath();
                File file = new File(filePath);
                // Missing files are skipped. Each path that existed is passed to scanMedia after
                // delete is called; a file that stays sets failed.
                if (file.exists()) {
                    if (!file.delete()) failed = true;
                    MediaUtils.scanMedia(SearchFragment.this.activity, filePath);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the main thread once every path has been tried. It leaves select mode,
            // reports success or failure, starts a photo reload, and sends message 1 to
            // MainActivity.handler if that handler exists.
            SearchFragment.this.loadingLayout.setVisibility(View.GONE);
            SearchFragment.this.resetSelection();
            Toast.makeText(SearchFragment.this.activity, SearchFragment.this.activity.getString(failed ? R.string.cannot_delete_file : R.string.delete_success), Toast.LENGTH_SHORT).show();
            new PhotoLoadTask().execute();
            Handler handler = MainActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onPreExecute() {
            SearchFragment.this.loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class PhotoLoadTask extends AsyncTask<Void, Void, List<PhotoItem>> {
        private PhotoLoadTask(){}

        @Override
        public List<PhotoItem> doInBackground(Void... voids) {
            return MediaUtils.loadPhotos(SearchFragment.this.activity);
        }

        @Override
        public void onPostExecute(List<PhotoItem> photoItems) {
            super.onPostExecute(photoItems);
            if (SearchFragment.this.progressBar != null) {
                SearchFragment.this.progressBar.setVisibility(View.GONE);
            }
            SearchFragment.this.photoItems.clear();
            SearchFragment.this.photoItems.addAll(photoItems);
            if (SearchFragment.this.photoItems == null || SearchFragment.this.photoItems.size() <= 0) {
                SearchFragment.this.noDataText.setVisibility(View.VISIBLE);
            } else {
                SearchFragment.this.noDataText.setVisibility(View.GONE);
            }
            SearchFragment.this.photoAdapter.notifyDataSetChanged();
            // Reapplying the stored query last means the no-data text and the adapter end up
            // reflecting the filtered result, not the full load.
            filterPhotos(SearchFragment.this.searchText);
        }

        @Override
        public void onPreExecute() {
            SearchFragment.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to normal mode, turns off the adapter's select mode, and clears the selected flag of
     * every item in the full list of the current type. An empty list skips the clearing.
     */
    public void resetSelection() {
        normalMode = true;
        updateLayoutMode();
        if (this.searchType == 1) {
            this.photoAdapter.setSelectMode(false);
            if (this.photoItems != null && this.photoItems.size() != 0) {
                for (int i = 0; i < this.photoItems.size(); i++) {
                    this.photoItems.get(i).selected = false;
                }
                return;
            }
            return;
        }
        this.videoAdapter.setSelectionMode(false);
        if (this.videoItems != null && this.videoItems.size() != 0) {
            for (int j = 0; j < this.videoItems.size(); j++) {
                this.videoItems.get(j).selected = false;
            }
        }
    }

    /**
     * Hides the keyboard and returns false, so the touch event is not consumed.
     */
    public boolean onKeyboardTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * Stores the type in the arguments bundle. Pass 1 for photo search; any other value searches
     * videos.
     */
    public static SearchFragment newInstance(int type) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_TYPE_KEY, type);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Starts the load task for the current type on the thread-pool executor, so it does not queue
     * behind tasks started with plain execute.
     */
    public void reloadData() {
        if (this.searchType == 1) {
            new PhotoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class VideoDeleteTask extends AsyncTask<Void, Void, Void> {
        private List<VideoItem> videos;
        private boolean failed = false;

        public VideoDeleteTask(List<VideoItem> aVideos) {
            this.videos = aVideos;
        }

        @Override
        public Void doInBackground(Void... voids) {
            for (int i = 0; i < this.videos.size(); i++) {
                String filePath = this.videos.get(i).getPath();
                File file = new File(filePath);
                if (file.exists()) {
                    if (!file.delete()) failed = true;
                    MediaUtils.scanMedia(SearchFragment.this.activity, filePath);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            SearchFragment.this.loadingLayout.setVisibility(View.GONE);
            SearchFragment.this.resetSelection();
            Toast.makeText(SearchFragment.this.activity, SearchFragment.this.activity.getString(failed ? R.string.cannot_delete_file : R.string.delete_success), Toast.LENGTH_SHORT).show();
            new VideoLoadTask().execute();
            Handler handler = MainActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onPreExecute() {
            SearchFragment.this.loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class VideoLoadTask extends AsyncTask<Void, Void, List<VideoItem>> {
        private VideoLoadTask(){}

        @Override
        public List<VideoItem> doInBackground(Void... voids) {
            return MediaUtils.loadVideos(SearchFragment.this.activity);
        }

        @Override
        public void onPostExecute(List<VideoItem> videoItems) {
            if (SearchFragment.this.progressBar != null) {
                SearchFragment.this.progressBar.setVisibility(View.GONE);
            }
            SearchFragment.this.videoItems.clear();
            SearchFragment.this.videoItems.addAll(videoItems);
            if (SearchFragment.this.videoItems != null && SearchFragment.this.videoItems.size() > 0) {
                SearchFragment.this.noDataText.setVisibility(View.GONE);
            } else {
                SearchFragment.this.noDataText.setVisibility(View.VISIBLE);
            }
            SearchFragment.this.videoAdapter.notifyDataSetChanged();
            // Filters with the stored query, so a reload keeps the user's current search.
            filterVideos(SearchFragment.this.searchText);
        }

        @Override
        public void onPreExecute() {
            if (SearchFragment.this.progressBar != null) {
                SearchFragment.this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
