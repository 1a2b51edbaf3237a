/*
 * RecyclerView adapter that shows each Setting as a row with its icon, loaded through Glide, and
 * its label. A check mark on the row is visible only while the setting is enabled. The Setting
 * list is kept by reference, so callers change it in place and then call refreshItems to rebind
 * every row. Each row's holder listens for taps on the whole row and reports the tapped index to
 * the listener set through setListener.
 */
package app.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videomaker.effects.glitchvideo.R;

import androidx.annotation.NonNull;

import app.settings.Setting;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {

    private Context context;
    private List<Setting> items;
    /**
     * This stays null until setListener is called, and taps before then are ignored.
     */
    private OnFilterSelectedListener listener = null;

    public FilterListAdapter(Context context, List<Setting> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new FilterViewHolder(inflater.inflate(R.layout.adapter_list_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        Setting item = items.get(position);

        Glide.with(context).load(item.getIconRes()).into(holder.iconView);
        holder.nameView.setText(item.getLabel());
        // GONE rather than INVISIBLE, so a disabled row's check mark takes no layout space.
        holder.checkView.setVisibility(item.getEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The items list given to the constructor changed in place.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FilterListAdapter setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int index);
    }

    /**
     * The class is inner, not static, so onClick reads the adapter's current listener field at tap
     * time.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public ImageView checkView;
        public TextView nameView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.imgIconFilter);
            checkView = itemView.findViewById(R.id.imgCheckFilter);
            nameView = itemView.findViewById(R.id.tvNameFilter);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Negative positions are dropped, so onFilterSelected only receives values from 0 up.
            // The value passed is the row's position in items.
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }

            if (listener != null) {
                listener.onFilterSelected(position);
            }
        }
    }

}
