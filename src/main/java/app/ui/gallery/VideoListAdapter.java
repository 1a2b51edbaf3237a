/*
 * Shows video files in a RecyclerView where every seventh row (positions 0, 7, 14, ...) uses an ad
 * layout filled from the native ads fetched at construction. Each row shows a thumbnail, name,
 * size and duration, and the mode passed in decides whether rows show a checkbox or a more button,
 * and whether a tap opens the player fragment. The more button opens a popup menu and stores the
 * row index in selectedPosition. The menu handler then reads that index to share, rename, delete
 * or show details of the file. File changes go straight to disk and are reported through
 * VideoActionListener; the adapter itself never removes or reorders videos.
 */
package app.ui.gallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.videoeffects.bean.VideoItem;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;

import app.ui.fragment.DisplayVideoFragment;
import app.util.AppUtils;
import app.util.DurationFormatter;
import app.util.FileUriHelper;
import app.util.MediaUtils;
import app.util.KeyboardUtils;
import lib.core.ads.NativeAdManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> implements PopupMenu.OnMenuItemClickListener {
    /**
     * Backing list indexed directly by adapter position; setVideos swaps the reference, while
     * refresh covers edits made to the same list.
     */
    private List<VideoItem> videos;
    /**
     * Used for inflation, Glide, dialogs and toasts; onClick casts it to MainActivity, so in modes
     * other than 2 and 3 it must be that activity.
     */
    private Context context;
    /**
     * Only read when mode is 2: true shows checkboxes in place of the more button.
     */
    private boolean selectionMode = false;
    /**
     * Set to -1 until a popup menu has been opened. The dialog handlers check it against the list's
     * bounds before indexing videos.
     */
    private int selectedPosition = -1;
    private VideoActionListener listener = null;
    /**
     * The code checks only 2 and 3: 3 always shows checkboxes, 2 switches with selectionMode, and
     * any other value shows the more button and lets a tap open the player.
     */
    private int mode;
    /**
     * Taken from NativeAdManager once, in the constructor; ad rows pick from it by position modulo
     * its size and leave the ad view unfilled when it is empty.
     */
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder, so both must agree on which
     * value selects the ad layout.
     */
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_AD = 1;


    /**
     * Holds the row views and sends taps and long presses on the whole row to the adapter's list,
     * mode and listener.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView thumbnail, moreButton;
        public TextView nameText, sizeText, durationText;
        public CheckBox checkBox;
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail   = itemView.findViewById(R.id.imgVideo);
            moreButton  = itemView.findViewById(R.id.imgMoreVideo);
            nameText    = itemView.findViewById(R.id.tvNameVideo);
            sizeText    = itemView.findViewById(R.id.tvContentVideo);
            durationText= itemView.findViewById(R.id.tvDurationVideo);
            checkBox    = itemView.findViewById(R.id.checkboxVideo);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // getAdapterPosition is negative while the row is being removed or relaid out, so the
            // tap is dropped rather than calling videos.get(-1).
            if (pos < 0) return;
            VideoItem videoItem = videos.get(pos);
            // In modes 2 and 3 a tap does not navigate; the listener still hears the tap in every
            // mode.
            if (mode != 3 && mode != 2) {
                ((MainActivity)context).addFragment(DisplayVideoFragment.newInstance(videoItem.getPath(), videoItem.getName(), true));
            }
            if (listener != null)
                listener.onVideoClicked(videoItem, pos);
        }

        @Override
        public boolean onLongClick(View view) {
            int pos = getAdapterPosition();
            if (pos < 0) return true;
            VideoItem videoItem = videos.get(pos);
            if (listener != null)
                listener.onVideoLongClicked(videoItem, pos);
            // Returning true consumes the long press so onClick doesn't also fire for it.
            return true;
        }
    }

    /**
     * Extends VideoViewHolder so onCreateViewHolder can return either kind as one type; it also
     * looks up the ad view that onBindViewHolder fills.
     */
    public class AdViewHolder extends VideoViewHolder {
        public UnifiedNativeAdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    public VideoListAdapter(Context context, List<VideoItem> videos, int mode) {
        this.context    = context;
        this.videos     = videos;
        this.mode       = mode;
        nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    /**
     * Redraws every row; selectedPosition is not reset, so it may now point at a different item.
     */
    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // The modulo spreads the ads over ad rows, e.g. position 14 with 3 ads uses 14 % 3 = 2.
        // The cast holds because onCreateViewHolder made an AdViewHolder for this view type.
        if (getItemViewType(position) == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());
            AppUtils.populateNativeAd(nativeAd, ((AdViewHolder)holder).adView);
        }
        // get video item
        VideoItem videoItem = videos.get(position);
        // display thumbnail
        RequestOptions options = new RequestOptions()
                .override(300, 300)
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        // Thumbnails are decoded at 300x300 and kept only in Glide's disk cache, since
        // skipMemoryCache bypasses the memory cache on each bind.
        Glide.with(context).load(videoItem.getPath()).apply(options).into(holder.thumbnail);
        // video name
        holder.nameText.setText(videoItem.getName());
        // size
        holder.sizeText.setText(context.getString(R.string.size) + ": " + videoItem.getSize());
        // duration
        String duration = DurationFormatter.formatDuration(videoItem.getDuration());
        holder.durationText.setText(duration);
        // more button click

        holder.moreButton.setOnClickListener(view -> onMoreClick(position, view));
        // set checkbox visible
        if (mode == 3) {
            // The checked state is set from VideoItem.selected on every bind, because a recycled
            // holder still carries the previous row's check.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            holder.checkBox.setChecked(videoItem.selected);
        } else if (mode == 2) {
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.GONE);
                holder.checkBox.setChecked(videoItem.selected);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so ad positions inflate the ads layout and get an
        // AdViewHolder.
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_video_ads, parent, false);
            return new AdViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_video, parent, false);
        return new VideoViewHolder(view);
    }

    private void onMoreClick(int position, View anchor) {
        showPopupMenu(anchor, position);
    }

    /**
     * The list given to the constructor changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public VideoListAdapter setListener(VideoActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        // Ad rows take positions inside this count rather than adding to it, so each position
        // still maps to videos.get(position).
        return videos.size();
    }

    /**
     * Redraws all rows because each bind reads selectionMode to choose between checkbox and more
     * button.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions divisible by 7 get the ad type: 21 % 7 == 0 makes row 21 an ad row, while 22
        // is a video row.
        return (position % 7 == 0) ? VIEW_TYPE_AD : VIEW_TYPE_VIDEO;
    }

    ///////////////////POPUP_MENU
    private void showPopupMenu(View view, int pos) {
        // Stored here because the menu callback receives only the MenuItem; share and the dialogs
        // read this index later.
        selectedPosition = pos;
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more_photo_adapter, popup.getMenu());
        // Share and edit are forced visible whatever the menu resource sets.
        popup.getMenu().findItem(R.id.action_menu_share).setVisible(true);
        popup.getMenu().findItem(R.id.action_menu_edit).setVisible(true);

        String editTitle = "Edit";
        String adsMarker = "(Ads)";
        editTitle = formatColoredText(editTitle, "#000");
        adsMarker = formatColoredText(adsMarker, "#ff0000");
        // Html.fromHtml turns the two font spans into styled text: black "Edit", three spaces,
        // then red "(Ads)".
        popup.getMenu().findItem(R.id.action_menu_edit).setTitle(Html.fromHtml(editTitle + "   " + adsMarker));

        // force the popup menu to show item icons
        try {
            // Reflection reaches the popup's internal mPopup helper and calls
            // setForceShowIcon(true) so item icons appear; the loop stops at the first field with
            // that name.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only printed, and the menu still shows, with icons left to
            // the platform default.
            e.printStackTrace();
        }
        // Item clicks go to this adapter's onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @SuppressLint("SetTextI18n")
    private void showDetailDialog() {
        // Unlike share, rename and delete, an out-of-range index returns here silently with no
        // toast.
        if (selectedPosition < 0 || selectedPosition >= videos.size()) return;
        VideoItem videoItem = videos.get(selectedPosition);
        if (videoItem == null) return;

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deitail);

        TextView tvTitle = dialog.findViewById(R.id.tvTitleDetail);
        TextView tvPath = dialog.findViewById(R.id.tvPathDetail);
        TextView tvSize = dialog.findViewById(R.id.tvSizeDetail);
        TextView tvTime = dialog.findViewById(R.id.tvCreateTimeDetail);
        TextView tvOK = dialog.findViewById(R.id.tvOkDetail);

        tvTitle.setText(context.getString(R.string.title) + ": " + videoItem.getName());
        tvPath.setText(context.getString(R.string.path) + ": " + videoItem.getPath());
        tvSize.setText(context.getString(R.string.size) + ": " + videoItem.getSize());

        // time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        // getCreateTime is read as milliseconds since the epoch and shown as year-month-day and
        // 24-hour time in the device locale.
        tvTime.setText(context.getString(R.string.create_time) + ": " + simpleDateFormat.format(new Date(videoItem.getCreateTime())));

        tvOK.setOnClickListener(view -> {
           dialog.dismiss();
        });
        Window window = dialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * For example, "Edit" with "#000" gives <font color=#000>Edit</font>.
     */
    private String formatColoredText(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    private void showRenameDialog() {
        if (selectedPosition < 0 || selectedPosition >= videos.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        VideoItem videoItem = videos.get(selectedPosition);
        if (videoItem == null) return;

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        // Touches outside don't dismiss it, so a typed name is dropped only through cancel.
        dialog.setCanceledOnTouchOutside(false);

        final EditText editText = dialog.findViewById(R.id.edtRename);
        editText.setText(videoItem.getName());
        // setFilters replaces any filters set in the layout, leaving only
        // MediaUtils.allowedCharsFilter to restrict what can be typed.
        InputFilter []filters = new InputFilter[]{MediaUtils.allowedCharsFilter};
        editText.setFilters(filters);

        // Done on the keyboard only hides it; the rename waits for the OK button.
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(context, editText);
                return true;
            }
            return false;
        });

        TextView cancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView ok = dialog.findViewById(R.id.tvRenameOk);

        cancel.setOnClickListener(view -> dialog.dismiss());
        // videoItem is captured now, so the rename applies to this item even if selectedPosition
        // changes while the dialog is open.
        ok.setOnClickListener(view -> renameVideo(editText, videoItem, dialog, view));

        Window window = dialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    private void shareVideo() {
        if (selectedPosition < 0 || selectedPosition >= videos.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        VideoItem videoItem = videos.get(selectedPosition);
        if (videoItem == null) return;

        // The path goes through FileUriHelper to become a Uri before MediaUtils.shareMedia gets
        // it.
        Uri uri = FileUriHelper.getUri(context, new File(videoItem.getPath()));
        MediaUtils.shareMedia(context, uri, true);
    }

    private void showDeleteDialog() {
        if (selectedPosition < 0 || selectedPosition >= videos.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        VideoItem videoItem = videos.get(selectedPosition);
        if (videoItem == null) return;

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);

        TextView cancel = dialog.findViewById(R.id.deleteCancel);
        TextView ok = dialog.findViewById(R.id.deleteOK);

        cancel.setOnClickListener(view -> dialog.dismiss());
        // As in rename, the item is captured when the dialog opens, not read again from
        // selectedPosition.
        ok.setOnClickListener(view -> deleteVideo(videoItem, dialog, view));

        Window window = dialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Checks run in order: blank, longer than 100 trimmed characters, target exists. Each failure
     * toasts and returns with the dialog still open so the name can be edited.
     */
    private void renameVideo(EditText editText, VideoItem videoItem, Dialog dialog, View view1) {
        if (editText.getText() == null || editText.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, R.string.name_cannot_blank, Toast.LENGTH_LONG).show();
            return;
        }
        // too long
        int maxLength = 100;
        if (editText.getText().toString().trim().length() > maxLength) {
            Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        // rename
        String newName = editText.getText().toString().trim();
        String path = videoItem.getPath();
        // Keeps the parent folder and appends .mp4: path /sdcard/Movies/a.mp4 with name clip gives
        // /sdcard/Movies/clip.mp4.
        String newPath = new File(path).getParent() + File.separator + newName + ".mp4";
        // duplicate file name
        if (MediaUtils.fileExists(newPath)) {
            Toast.makeText(context, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
            return;
        }
        // rename file
        File oldFile = new File(path);
        File newFile = new File(newPath);
        // renameTo reports failure by returning false rather than throwing; only on success is the
        // item updated in place, the listener told and the new path scanned.
        if (oldFile.renameTo(newFile)) {
            videoItem.setName(newName);
            videoItem.setPath(newPath);
            Toast.makeText(context, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();
            if (listener != null)
                listener.onVideoRenamed(videoItem);
            // update MediaStore
            MediaUtils.scanMedia(context, newPath);
        } else {
            Toast.makeText(context, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
        }
        // close dialog
        dialog.dismiss();
    }

    /**
     * Removes the file from disk only; the item stays in videos, so onVideoDeleted is the owner's
     * only signal to drop it.
     */
    private void deleteVideo(VideoItem videoItem, Dialog dialog, View view1) {
        File file = new File(videoItem.getPath());
        if (file.exists()) {
            if (file.delete()) {
                // update MediaStore
                MediaUtils.scanMedia(context, videoItem.getPath());
                // toast
                Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();
                if (listener != null)
                    listener.onVideoDeleted(videoItem);
            } else {
                Toast.makeText(context, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
        }
        // The dialog closes whether or not the delete worked; the toast shows which.
        dialog.dismiss();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handled ids return true to mark the click consumed; unknown ids return false.
        switch (menuItem.getItemId()) {
            case R.id.action_menu_share:
                shareVideo();
                return true;
            case R.id.action_menu_rename:
                showRenameDialog();
                return true;
            case R.id.action_menu_delete:
                showDeleteDialog();
                return true;

            case R.id.action_menu_detail:
                showDetailDialog();
                return true;
            case R.id.action_menu_edit:
                // Edit opens an external store page through ACTION_VIEW, not an in-app editor.
                Intent  intent   = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.partnerapp"));
                context.startActivity(intent);
                return true;

            default:
                return false;
        }
    }

    /**
     * Called on the UI thread from row taps and from the rename and delete dialogs; onVideoRenamed
     * receives the item already updated with its new name and path.
     */
    public interface VideoActionListener {
        void onVideoDeleted(VideoItem videoItem);
        void onVideoRenamed(VideoItem videoItem);
        void onVideoClicked(VideoItem videoItem, int position);
        void onVideoLongClicked(VideoItem videoItem, int position);
    }
}
