/*
 * RecyclerView adapter that lists photo files with a thumbnail, name, creation time and size.
 * Depending on mode, each row also shows either an overflow menu (rename, delete, details) or a
 * selection checkbox. Rows 0, 7, 14 and so on use an ad layout filled from NativeAdManager's ads,
 * and the photo at that index is still bound into the same holder. Opening the overflow menu
 * records the row in selectedPosition, and onMenuItemClick then opens a dialog that reads it.
 * Rename and delete change the file on disk, rescan media and tell OnPhotoActionListener, but
 * never remove or rebind rows themselves.
 */
package app.ui.gallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.videoeffects.bean.PhotoItem;
import com.bs.videoeffects.ui.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;

import app.ui.fragment.DisplayPhotoFragment;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.MediaUtils;
import lib.core.ads.NativeAdManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> implements PopupMenu.OnMenuItemClickListener {

    private Context context;
    /**
     * Held by reference: refresh rebinds after in-place changes, and setPhotos swaps in a new
     * list. The item count is its size, so ad rows take photo slots rather than adding rows.
     */
    private List<PhotoItem> photos;
    /**
     * Mode 3 always shows checkboxes, and mode 2 shows them only while selectMode is on. Any other
     * value shows the overflow button and also opens the photo on tap.
     */
    private int mode;
    private boolean selectMode = false;

    private static final String TAG = PhotoAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;

    /**
     * This is -1 until showPopupMenu runs. The dialog methods check it against photos.size()
     * because the list can change between opening the menu and choosing an item.
     */
    private int selectedPosition = -1;
    /**
     * Taken from NativeAdManager once, when the adapter is built.
     */
    private List<UnifiedNativeAd> adItems;

    private OnPhotoActionListener listener = null;

    public PhotoAdapter(Context context, List<PhotoItem> photos, int mode) {
        this.context = context;
        this.photos = photos;
        this.mode = mode;
        adItems = NativeAdManager.getInstance().getNativeAds();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_photo_ads, parent, false);
            return new AdViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // The ad is chosen by position modulo the ad count: with 3 ads, row 14 uses ad 14 % 3 = 2.
        // With no ads, the row gets only the photo fields below.
        if (getItemViewType(position) == TYPE_AD && !adItems.isEmpty()) {
            AppUtils.populateNativeAd(adItems.get(position % adItems.size()), ((AdViewHolder) holder).adView);
        }

        // There is no return after the ad branch, so ad rows also get the photo at the same index.
        PhotoItem photo = photos.get(position);

        holder.nameView.setText(photo.getName());

        // createTime goes into Date, so it is read as milliseconds since the epoch, formatted with
        // the device locale.
        String content = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault())
                .format(new Date(photo.getCreateTime()));

        holder.contentView.setText(content + ", " + photo.getSize());

        // Thumbnails are decoded at 300×300 and center-cropped, show the gallery icon while
        // loading, bypass the memory cache and use the disk cache for both source and resized
        // data.
        RequestOptions options = new RequestOptions()
                .override(300, 300)
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);

        File file = new File(photo.getPath());
        Glide.with(context).load(file).apply(options).into(holder.imageView);

        // Captures the position from this bind, whereas the tap handlers read getAdapterPosition
        // at click time. A later rebind replaces this listener.
        holder.moreButton.setOnClickListener(v -> showPopupMenu(holder.moreButton, position));

        // mode 3 always shows the checkbox, mode 2 only while selecting
        if (mode == 3) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            // The box only mirrors photo.selected, so change the flag and call refreshItem or
            // refresh to update it.
            holder.checkBox.setChecked(photo.selected);
        } else if (mode != 2) {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.GONE);
                holder.checkBox.setChecked(photo.selected);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    // every seventh row is an ad row
    @Override
    public int getItemViewType(int position) {
        // Position 7 gives 0, an ad row, and position 8 gives 1, a normal row. Position 0 is
        // always an ad row.
        int mod = position % 7;
        return mod == 0 ? TYPE_AD : TYPE_NORMAL;
    }

    /**
     * Replaces the list reference, so later in-place edits must go to this new list before
     * refresh.
     */
    public void setPhotos(List<PhotoItem> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * The list given to the constructor changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        // Rebinds just that row, for instance after its selected flag changes.
        notifyItemChanged(position);
    }

    public PhotoAdapter setListener(OnPhotoActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelectMode(boolean selectMode) {
        // A full rebind is needed because every row's checkbox and button visibility depends on
        // this flag in mode 2.
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    private void onMoreClick(PhotoViewHolder holder, int position, View view) {
        showPopupMenu(holder.moreButton, position);
    }

    private void showPopupMenu(View view, int position) {
        // Stored for the dialog methods, which run later from onMenuItemClick and take no position
        // argument.
        selectedPosition = position;

        PopupMenu menu = new PopupMenu(context, view);
        menu.getMenuInflater().inflate(R.menu.menu_more_photo_adapter, menu.getMenu());

        // force the popup menu to show item icons
        try {
            // Finds PopupMenu's declared field named mPopup and calls setForceShowIcon(true) on
            // the object it holds. If the field is absent the loop just ends. Any reflection
            // failure is caught and printed, and the menu is still shown, just without icons.
            Field[] fields = menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    // Class.forName on the object's own class name returns that same runtime
                    // class.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the three handled items and false for any other, leaving that click
        // unhandled.
        switch (item.getItemId()) {
            case R.id.action_menu_rename:
                showRenameDialog();
                return true;

            case R.id.action_menu_delete:
                showDeleteDialog();
                return true;

            case R.id.action_menu_detail:
                showDetailDialog();
                return true;
        }

        return false;
    }

    private void showRenameDialog() {
        // Rename and delete show an error toast for a stale index, while the detail dialog returns
        // silently.
        if (selectedPosition < 0 || selectedPosition >= photos.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        PhotoItem photo = photos.get(selectedPosition);
        if (photo == null) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        // Touching outside does not close the dialog, so it ends through Cancel, OK or back.
        dialog.setCanceledOnTouchOutside(false);

        EditText edtRename = dialog.findViewById(R.id.edtRename);
        edtRename.setText(photo.getName());
        edtRename.setFilters(new InputFilter[]{MediaUtils.allowedCharsFilter});
        // The Done key only hides the keyboard and does not rename. Returning true consumes that
        // action.
        edtRename.setOnEditorActionListener((v, actionId, event) -> onRenameEditorAction(
                edtRename, v, actionId, event));

        TextView tvCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvOk = dialog.findViewById(R.id.tvRenameOk);

        tvCancel.setOnClickListener(v -> dialog.dismiss());
        tvOk.setOnClickListener(v -> renamePhoto(edtRename, photo, dialog, v));

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    private boolean onRenameEditorAction(EditText edit, TextView text, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(context, edit);
            return true;
        }
        return false;
    }

    private void renamePhoto(EditText edtRename, PhotoItem photo, Dialog dialog, View view) {
        // These checks use the trimmed text, so "  a  " becomes "a". Blank names and names over
        // 100 characters get a toast, and the dialog stays open because these returns come before
        // dismiss.
        if (edtRename.getText() == null || edtRename.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, R.string.name_cannot_blank, Toast.LENGTH_LONG).show();
            return;
        }
        if (edtRename.getText().toString().trim().length() > 100) {
            Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
            return;
        }

        String name = edtRename.getText().toString().trim();
        String oldPath = photo.getPath();
        // The new file always gets a .jpg extension in the same folder, whatever the old one was:
        // renaming /dir/old.png to new gives /dir/new.jpg. Keeping a .jpg file's current name
        // points at the file itself and is refused just below.
        String newPath = new File(oldPath).getParent() + File.separator + name + ".jpg";
        if (MediaUtils.fileExists(newPath)) {
            Toast.makeText(context, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
            return;
        }

        if (new File(oldPath).renameTo(new File(newPath))) {
            // The PhotoItem is changed in place and its row is not rebound here. The listener
            // receives the updated item.
            photo.setName(name);
            photo.setPath(newPath);
            Toast.makeText(context, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();

            if (listener != null) {
                listener.onPhotoRenamed(photo);
            }

            // Both paths are rescanned: the new one for the renamed file and the old one for the
            // file no longer there.
            MediaUtils.scanMedia(context, newPath);
            MediaUtils.scanMedia(context, oldPath);
        } else {
            Toast.makeText(context, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
        }
        // This is reached after success and after a failed renameTo alike, so the dialog closes
        // either way once validation passes.
        dialog.dismiss();
    }

    private void showDeleteDialog() {
        if (selectedPosition < 0 || selectedPosition >= photos.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        PhotoItem photo = photos.get(selectedPosition);
        if (photo == null) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);

        TextView cancelButton = dialog.findViewById(R.id.deleteCancel);
        TextView okButton = dialog.findViewById(R.id.deleteOK);

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        okButton.setOnClickListener(v -> deletePhoto(photo, dialog, v));

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * A missing file or a failed delete only shows a toast. The listener hears only about a
     * successful delete, and the dialog closes in all three cases.
     */
    private void deletePhoto(PhotoItem photo, Dialog dialog, View view) {
        File photoFile = new File(photo.getPath());
        if (photoFile.exists()) {
            if (photoFile.delete()) {

                // The deleted path is rescanned so the media index learns the file is gone.
                MediaUtils.scanMedia(context, photo.getPath());

                Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onPhotoDeleted(photo);
                }
            } else {
                Toast.makeText(context, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
        }

        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void showDetailDialog() {
        if (selectedPosition < 0 || selectedPosition >= photos.size()) {
            return;
        }
        PhotoItem photoDetail = photos.get(selectedPosition);
        if (photoDetail == null) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deitail);

        TextView titleView = dialog.findViewById(R.id.tvTitleDetail);
        TextView pathView = dialog.findViewById(R.id.tvPathDetail);
        TextView sizeView = dialog.findViewById(R.id.tvSizeDetail);
        TextView createTimeView = dialog.findViewById(R.id.tvCreateTimeDetail);
        TextView okButton = dialog.findViewById(R.id.tvOkDetail);

        titleView.setText(context.getString(R.string.title) + ": " + photoDetail.getName());
        pathView.setText(context.getString(R.string.path) + ": " + photoDetail.getPath());
        // getSize is shown as returned, with no unit formatting.
        sizeView.setText(context.getString(R.string.size) + ": " + photoDetail.getSize());

        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss",
                Locale.getDefault());
        createTimeView.setText(context.getString(R.string.create_time) +
                ": " + time.format(new Date(photoDetail.getCreateTime())));

        okButton.setOnClickListener(v -> dialog.dismiss());

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Extends PhotoViewHolder so onBindViewHolder can bind every row through the photo fields and
     * cast only ad rows. It also keeps the row tap and long-press handling.
     */
    public class AdViewHolder extends PhotoViewHolder {

        public UnifiedNativeAdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView imageView;
        public ImageView moreButton;
        public TextView nameView;
        public TextView contentView;
        public CheckBox checkBox;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgPhoto);
            moreButton = itemView.findViewById(R.id.imgMorePhoto);
            nameView = itemView.findViewById(R.id.tvNamePhoto);
            contentView = itemView.findViewById(R.id.tvContentPhoto);
            checkBox = itemView.findViewById(R.id.checkboxPhoto);

            // The holder handles taps and long presses on the whole row.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative while the row has no current adapter position, such
            // as during removal, so such taps are dropped.
            if (position < 0) {
                return;
            }

            PhotoItem item = photos.get(position);

            // In modes 2 and 3 a tap only tells the listener, which selects the photo. Otherwise
            // context must be a MainActivity, or the cast throws ClassCastException. The listener
            // is told in every mode.
            if (mode != 3 && mode != 2) {
                ((MainActivity) context).addFragment(DisplayPhotoFragment.newInstance(item.getPath(), item.getName()));
            }
            if (listener != null) {
                listener.onPhotoClicked(item, position);
            }

        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position < 0) {
                // Returns true even when the position is gone, so the long press is always
                // consumed.
                return true;
            }
            PhotoItem item = photos.get(position);
            if (listener != null) {
                listener.onPhotoLongClicked(item, position);
            }
            return true;
        }
    }

    /**
     * Tap callbacks carry the adapter position, while rename and delete carry only the changed or
     * deleted item, so the receiver must locate its row itself.
     */
    public interface OnPhotoActionListener {
        void onPhotoClicked(PhotoItem photo, int position);

        void onPhotoLongClicked(PhotoItem photo, int position);

        void onPhotoRenamed(PhotoItem photo);

        void onPhotoDeleted(PhotoItem photo);
    }

}
