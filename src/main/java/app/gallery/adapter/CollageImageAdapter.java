/*
 * Shows the collage picker's image grid, where each cell has a thumbnail, a GIF badge and a
 * counter. The counter is the number of entries in the shared ImageSelector's selection that have
 * this cell's path, so an image picked twice shows 2. setImages swaps the list and rebinds every
 * cell. refreshChecked and refreshSelection send a "check" payload that redraws only the counters,
 * without reloading thumbnails. A tap on the preview view opens the preview at that position; a
 * tap anywhere else on the cell passes the image to the activity's selectImage.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.ImageSelector;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.gallery.ui.FileUtils;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class CollageImageAdapter extends RecyclerView.Adapter<CollageImageAdapter.ImageHolder> {

    private final CollageSelectActivity activity;
    private final ImageSelector selector;
    private List<ImageEntity> images;

    public CollageImageAdapter(CollageSelectActivity activity, ImageSelector selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public void refreshChecked() {
        // Every cell gets the "check" payload, which the payload overload below turns into a
        // counter-only update.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        holder.bind(images.get(position));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full rebind, and the superclass routes that to the two-argument
        // onBindViewHolder and so to bind. Any non-empty payload, whatever it holds, only
        // refreshes the count.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCount();
        }
    }

    @Override
    @NonNull
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(StringIds.item_collage_image, parent, false));
    }

    @Override
    public void onViewRecycled(ImageHolder holder) {
        // Cancels the pending thumbnail load so a recycled cell does not show a late image from
        // its old position.
        ImageLoader.cancelImage(activity, holder.thumbnail);
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnail;
        private final LinearLayout countContainer;
        private final TextView countText;
        private final ImageView badge;
        /**
         * Set by bind and read by countSameItems, so a holder must be bound before its count is
         * updated.
         */
        private ImageEntity image;

        public ImageHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.image_thumbnail);
            countContainer = itemView.findViewById(IdRes.image_count_layout);
            countText = itemView.findViewById(IdRes.image_count);
            badge = itemView.findViewById(IdRes.image_badge);
            // The preview view and the whole cell share one listener, and onClick tells them apart
            // by view id.
            itemView.findViewById(IdRes.image_preview).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == IdRes.image_preview) {
                // Passes the full list and the index so the preview can page through neighbouring
                // images.
                activity.showPreview(images, position);
            } else {
                activity.selectImage(images.get(position));
            }
        }

        public void bind(ImageEntity imageEntity) {
            this.image = imageEntity;
            ImageLoader.loadImage(activity, imageEntity, thumbnail);

            boolean isGif = FileUtils.isGifEntity(imageEntity);
            badge.setVisibility(isGif ? View.VISIBLE : View.GONE);
            updateCount();
        }

        /**
         * Matches by path equality, not object identity, scanning the whole selection for each
         * cell; with a selection of [a, b, a], the cell for a counts 2.
         */
        public int countSameItems() {
            int count = 0;
            for (ImageEntity imageEntity : selector.getSelectedImages()) {
                if (imageEntity.getPath().equals(image.getPath())) {
                    count++;
                }
            }
            return count;
        }

        public void updateCount() {
            int count = countSameItems();
            countText.setText(String.valueOf(count));
            // A zero count hides the badge container entirely instead of showing "0".
            if (count == 0) {
                countContainer.setVisibility(View.GONE);
            } else {
                countContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setImages(List<ImageEntity> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void refreshSelection() {
        refreshChecked();
    }
}
