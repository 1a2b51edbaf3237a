/*
 * Lists the device's photos in a RecyclerView. LoadPhotosTask loads them from
 * MediaUtils.loadPhotos on a pool thread, then fills one list shared with PhotoAdapter.
 * onViewCreated binds the views and starts the first load. Adapter delete and rename callbacks,
 * and StudioFragment.refreshPhotos, call loadPhotos to reload. Each load shows the progress bar,
 * replaces the list contents and toggles the empty message.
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

import com.bs.videoeffects.bean.PhotoItem;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.BaseFragment;
import app.ui.gallery.PhotoAdapter;
import app.util.MediaUtils;
import lib.core.ads.AdController;

import java.util.ArrayList;
import java.util.List;

public class PhotoStudioFragment extends BaseFragment implements PhotoAdapter.OnPhotoActionListener {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * The adapter holds this list by reference, so loads clear and refill it in place; assigning a
     * new list would leave the adapter showing the old items.
     */
    private List<PhotoItem> items = new ArrayList<>();
    private PhotoAdapter adapter;
    private LoadPhotosTask lastLoad;

    public PhotoStudioFragment() {
        // Required empty public constructor
    }


    /**
     * An inner class, so it reads the fragment's activity, views, list and adapter directly.
     * doInBackground runs on a pool thread, and onPreExecute and onPostExecute run on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadPhotosTask extends AsyncTask<Void, Void, List<PhotoItem>> {
        @Override
        public List<PhotoItem> doInBackground(Void... voids) {
            return MediaUtils.loadPhotos(activity);
        }

        @Override
        public void onPostExecute(List<PhotoItem> photoItems) {
            super.onPostExecute(photoItems);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            items.clear();
            items.addAll(photoItems);
            adapter.notifyDataSetChanged();

            // An empty result shows the no-photo message, and any photo hides it.
            if (items == null || items.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadPhotos() {
        // An older load still running is cancelled, so its list never lands after a newer one.
        if (lastLoad != null) lastLoad.cancel(false);
        LoadPhotosTask task = new LoadPhotosTask();
        lastLoad = task;
        // The thread pool lets this load run alongside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPhotoDeleted(PhotoItem item) {
        loadPhotos();
    }

    @Override
    public void onPhotoRenamed(PhotoItem item) {
        loadPhotos();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rvPhoto);
        progressBar = view.findViewById(R.id.progressPhoto);
        emptyView = view.findViewById(R.id.tvNoPhoto);

        // The adapter reports clicks, long presses, deletes and renames back to this fragment
        // through the listener.
        adapter = new PhotoAdapter(activity, items, 4).setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        LoadPhotosTask task = new LoadPhotosTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPhotoClicked(PhotoItem item, int position) {
        AdController.showInterstitial(20);
    }

    @Override
    public void onPhotoLongClicked(PhotoItem item, int position) {
        // Above API 29 a long press does nothing. Otherwise MultiSelectFragment opens at index 1,
        // the page StudioFragment selects when it is not started on videos.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return;
        }
        ((MainActivity) activity).addFragment(MultiSelectFragment.newInstance(1));
    }
}
