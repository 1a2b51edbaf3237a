/*
 * Lists the device's videos in a RecyclerView. LoadVideosTask loads them from
 * MediaUtils.loadVideos on a pool thread, then replaces the contents of one list shared with
 * VideoListAdapter and updates the progress bar and empty message on the main thread.
 * onViewCreated starts the first load. Adapter delete and rename callbacks, and
 * StudioFragment.refreshVideos, call loadVideos again. A long press opens MultiSelectFragment at
 * page 0 on API 29 and below.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.videoeffects.bean.VideoItem;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;
import app.ui.gallery.VideoListAdapter;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoStudioFragment extends BaseFragment implements VideoListAdapter.VideoActionListener {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * The adapter holds this list by reference, so loads clear and refill it in place; a new list
     * would leave the adapter showing the old items.
     */
    private List<VideoItem> items = new ArrayList<>();
    private VideoListAdapter adapter;
    private LoadVideosTask lastLoad;

    public VideoStudioFragment() {
        // Required empty public constructor
    }


    /**
     * An inner class, so it reads the fragment's activity, views, list and adapter directly. Only
     * doInBackground runs off the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadVideosTask extends AsyncTask<Void, Void, List<VideoItem>> {
        @Override
        public List<VideoItem> doInBackground(Void... voids) {
            return MediaUtils.loadVideos(activity);
        }

        @Override
        public void onPostExecute(List<VideoItem> videoItems) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            items.clear();
            items.addAll(videoItems);

            // The empty message is set from the new contents before the adapter redraws. An empty
            // result shows it.
            if (items == null || items.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPreExecute() {
            // The null check lets onPreExecute run even when the view has not been bound yet.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadVideos() {
        // An older load still running is cancelled, so its list never lands after a newer one.
        if (lastLoad != null) lastLoad.cancel(false);
        LoadVideosTask task = new LoadVideosTask();
        lastLoad = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onVideoDeleted(VideoItem item) {
        loadVideos();
    }

    @Override
    public void onVideoRenamed(VideoItem item) {
        loadVideos();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rvVideo);
        progressBar = view.findViewById(R.id.progressVideo);
        emptyView = view.findViewById(R.id.tvNoVideo);

        adapter = new VideoListAdapter(activity, items, 5).setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        LoadVideosTask task = new LoadVideosTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onVideoClicked(VideoItem item, int position) {

    }

    @Override
    public void onVideoLongClicked(VideoItem item, int position) {
        // Above API 29 a long press is ignored. Otherwise MultiSelectFragment opens at index 0,
        // the page StudioFragment selects for videos.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return;
        }
        ((MainActivity) activity).addFragment(MultiSelectFragment.newInstance(0));
    }
}
