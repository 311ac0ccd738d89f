/*
 * Feeds a RecyclerView grid of PhotoItemView cells from a list of ImageEntity, with a camera cell
 * at position 0 only while showCamera is on. A full bind loads the image through ImageLoader, then
 * sets badges from the listener's countSelected. refreshCheckState sends the "check" payload so
 * only the badges are redrawn. Clicks on image cells go to the ImageActionListener, and a click on
 * the camera cell starts CameraLauncher.
 */
package app.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes;
import app.util.CameraLauncher;
import loader.ImageLoader;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.view.PhotoItemView;

import java.util.ArrayList;
import java.util.List;

// Image grid with an optional leading item. Shows a per-item selection count
// from ImageActionListener and refreshes selection state via the "check" payload.
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ImageViewHolder> {
    private AppCompatActivity activity;
    /**
     * Starts empty, so getItemCount gives 0 (or 1 with the camera) before setImages is called.
     */
    private List<ImageEntity> images = new ArrayList<>();
    private final ColorDrawable placeholder;
    private ImageActionListener listener;
    private boolean selectMode;
    private boolean showCamera;

    public PhotoGridAdapter(AppCompatActivity activity, boolean selectMode, ImageActionListener listener) {
        this.activity = activity;
        this.selectMode = selectMode;
        this.listener = listener;
        this.placeholder = new ColorDrawable(0x0DFFFFFF);
        setHasStableIds(true);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements PhotoItemView.OnPhotoItemClickListener {
        private ImageEntity image;
        private PhotoItemView photoView;

        public ImageViewHolder(View view) {
            super(view);
            this.photoView = (PhotoItemView) view;
            this.photoView.setOnPhotoItemClickListener(this);
            this.photoView.setBackground(PhotoGridAdapter.this.placeholder);
        }

        /**
         * selectMode picks the badge for a positive count: true shows the select text, false shows
         * the select icon, and the remove icon stays off in both. Example: count 1 with selectMode
         * false shows only the icon.
         */
        public void refreshState() {
            if (image != null) {
                int count = PhotoGridAdapter.this.listener.countSelected(image);
                photoView.setSelectCount(count);
                if (PhotoGridAdapter.this.selectMode) {
                    photoView.setShowSelectText(count > 0);
                    photoView.setShowSelectIcon(false);
                    photoView.setShowRemoveIcon(false);
                } else {
                    photoView.setShowSelectText(false);
                    photoView.setShowSelectIcon(count > 0);
                    photoView.setShowRemoveIcon(false);
                }
            } else if (getAdapterPosition() == 0 && showCamera) {
                photoView.setSelectCount(0);
                photoView.setShowSelectText(false);
                photoView.setShowSelectIcon(false);
                photoView.setShowRemoveIcon(false);
            }
            photoView.invalidate();
        }

        public void bindImage(ImageEntity imageEntity) {
            image = imageEntity;
            if (imageEntity != null) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.load(activity, imageEntity.getDataPath(), this.photoView);
            } else if (getAdapterPosition() == 0 && showCamera) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, photoView);
                photoView.setImageResource(DrawableRes.camera_item);
            }
            refreshState();
        }

        @Override
        public void onItemLongClick() {
        }

        @Override
        public void onItemClick() {
            if (image != null) {
                listener.onItemClick(getAdapterPosition(), image);
            } else if (getAdapterPosition() == 0 && showCamera) {
                CameraLauncher.start(activity, 144);
            }
        }

        @Override
        public void onRemoveClick() {
            // Passes the image's index in the list, found by equals and so -1 if absent, together
            // with the whole list rather than the single item.
            if (image != null) {
                listener.onItemsRemoved(images.indexOf(image), images);
            }
        }
    }

    public interface ImageActionListener {
        int countSelected(ImageEntity imageEntity);

        void onItemClick(int i, ImageEntity imageEntity);

        void onItemsRemoved(int i, List<ImageEntity> list);
    }

    public void setShowCamera(boolean showCamera) {
        if (this.showCamera != showCamera) {
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int position, List<Object> list) {
        if (list.isEmpty()) {
            super.onBindViewHolder(imageViewHolder, position, list);
        } else {
            imageViewHolder.refreshState();
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int position) {
        // With showCamera, position p holds images[p - 1], so position 1 is the first image.
        // Without it, positions and list indexes match.
        if (showCamera) {
            if (position == 0) {
                imageViewHolder.bindImage(null);
            } else {
                imageViewHolder.bindImage(images.get(position - 1));
            }
        } else {
            imageViewHolder.bindImage(images.get(position));
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        PhotoItemView photoItemView = new PhotoItemView(activity);
        photoItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set at creation so cells start cropped; bindImage then sets the scale type per cell.
        photoItemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(photoItemView);
    }

    public void setImages(List<ImageEntity> list) {
        this.images = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one cell for the camera when shown. A null list leaves only that cell, or none.
        if (this.showCamera) {
            return this.images == null ? 1 : this.images.size() + 1;
        } else {
            return this.images == null ? 0 : this.images.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so they stay tied to slots rather than to images.
        return (long) position;
    }
}
