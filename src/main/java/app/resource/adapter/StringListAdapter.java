/*
 * Shows a list of image paths as square images, each loaded at full size or as a thumbnail. A tap
 * on a row reports that row's path to the listener given at construction. setItems sets both the
 * paths and the size mode and then redraws all rows, so the mode always applies to the whole list
 * at once.
 */
package app.resource.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.square.SquareImageView;

import app.res.IdRes;
import app.res.StringIds;

import java.util.List;

import loader.ImageLoader;

/**
 * 图片列表的适配器
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {
    private List<String> items;
    private AppCompatActivity context;
    private ItemClickListener listener;
    /**
     * Read by every holder at bind time; a new value reaches rows already on screen only through
     * the full redraw in setItems.
     */
    private boolean showLarge;

    public StringListAdapter(AppCompatActivity context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so the RecyclerView adds the row itself.
        return new StringViewHolder(LayoutInflater.from(context).inflate(StringIds.item_image, parent, false));
    }

    @Override
    public int getItemCount() {
        // Zero until setItems is called with a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setItems(List<String> items, boolean showLarge) {
        this.items = items;
        this.showLarge = showLarge;
        notifyDataSetChanged();
    }

    class StringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Holders are reused across positions, so the path is overwritten on each bind and onClick
         * reports the row's current image.
         */
        private String path;
        private SquareImageView image;

        public StringViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(IdRes.image_view);
            // The whole row is clickable, not just the image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the path from the most recent bind.
            listener.onItemClick(path);
        }

        public void bind(String path) {
            this.path = path;
            // Chooses the loader per row from the adapter-wide flag.
            if (showLarge)
                ImageLoader.loadFullImage(context, path, image);
            else
                ImageLoader.loadThumbnail(context, path, image);

        }
    }


    public interface ItemClickListener {
        void onItemClick(String path);
    }
}
