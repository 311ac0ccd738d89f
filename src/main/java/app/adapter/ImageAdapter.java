/*
 * Feeds a RecyclerView grid of PhotoItemView cells from a list of ImageEntity. Before the images
 * come one action cell (the extra item) or, when showCamera is on, two: the camera at position 0
 * and the extra item at 1. A full bind loads the image or icon through ImageLoader and then draws
 * the selection badges. Each refresh method funnels into refreshCheckState, whose "check" payload
 * makes onBindViewHolder redraw only the badges. Badges follow the listener's countSelected, the
 * mode and selectMode. Clicks go to the listener, the camera launcher or the hosting activity.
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
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.PhotoItemView;

import java.util.List;

// Image grid with one or two leading items; which selection badges are shown
// depends on the mode set via setMode.
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.PhotoViewHolder> {
    private RecyclerView recyclerView;
    private AppCompatActivity activity;
    private List<ImageEntity> images;
    /**
     * Read by refreshState: mode 0 gives the select text, select icon and remove icon each their
     * own rule, while any other value shows only the select text.
     */
    private int mode = 0;
    private final ColorDrawable placeholder;
    private ImageAdapterListener listener;
    private boolean selectMode;
    /**
     * When true, getItemCount adds a second leading cell and position 0 becomes the camera cell.
     */
    private boolean showCamera;

    public ImageAdapter(AppCompatActivity appCompatActivity, ImageAdapterListener listener) {
        this(appCompatActivity, true, listener);
    }

    public ImageAdapter(AppCompatActivity appCompatActivity, boolean selectMode, ImageAdapterListener listener) {
        this.activity = appCompatActivity;
        this.selectMode = selectMode;
        this.listener = listener;
        this.placeholder = new ColorDrawable(0x0DFFFFFF);
        setHasStableIds(true);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements PhotoItemView.OnPhotoItemClickListener {
        private ImageEntity image;
        private PhotoItemView photoView;

        public PhotoViewHolder(View view) {
            super(view);
            this.photoView = (PhotoItemView) view;
            this.photoView.setOnPhotoItemClickListener(this);
            this.photoView.setBackground(ImageAdapter.this.placeholder);
        }

        /**
         * Redraws only the badges, from the current image and the listener's count. It runs at the
         * end of every full bind and alone for a "check" payload. Cells without an image get every
         * badge off and a count of 0.
         */
        public void refreshState() {
            boolean showRemove = false;
            boolean showIcon = true;
            if (this.image != null) {
                int countSelected = ImageAdapter.this.listener.countSelected(this.image);
                this.photoView.setSelectCount(countSelected);
                if (ImageAdapter.this.mode == 0) {
                    this.photoView.setShowSelectText(countSelected > 0 && ImageAdapter.this.selectMode);
                    PhotoItemView photoItemView = this.photoView;
                    // Example in mode 0: count 2 with selectMode true shows the select text and
                    // remove icon but no select icon. Count 2 with selectMode false shows only the
                    // select icon, and count 0 shows none.
                    if (countSelected <= 0 || ImageAdapter.this.selectMode) {
                        showIcon = false;
                    }
                    photoItemView.setShowSelectIcon(showIcon);
                    photoItemView = this.photoView;
                    if (countSelected > 0 && ImageAdapter.this.selectMode) {
                        showRemove = true;
                    }
                    photoItemView.setShowRemoveIcon(showRemove);
                } else if (ImageAdapter.this.getMode() == 2) {
                    this.photoView.setShowSelectText(countSelected > 0 && ImageAdapter.this.selectMode);
                    this.photoView.setShowSelectIcon(false);
                    this.photoView.setShowRemoveIcon(false);
                } else {
                    this.photoView.setShowSelectText(countSelected > 0 && ImageAdapter.this.selectMode);
                    this.photoView.setShowSelectIcon(false);
                    this.photoView.setShowRemoveIcon(false);
                }
            } else {
                this.photoView.setSelectCount(0);
                this.photoView.setShowSelectText(false);
                this.photoView.setShowSelectIcon(false);
                this.photoView.setShowRemoveIcon(false);
            }
            // Forces a redraw so new badge flags appear even when the bitmap itself is unchanged.
            this.photoView.invalidate();
        }

        /**
         * The image is stored before branching because refreshState and the click handlers read
         * it. Null marks an action cell, chosen by position: position 0 with showCamera is the
         * camera, any other is the extra item.
         */
        public void bindImage(ImageEntity imageEntity) {
            this.image = imageEntity;
            if (imageEntity != null) {
                this.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.load(ImageAdapter.this.activity, imageEntity.getDataPath(), this.photoView);
            } else if (getAdapterPosition() == 0 && ImageAdapter.this.showCamera) {
                this.photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The view may come from a recycled image cell, so the loader is cleared on it
                // before the static icon is set.
                ImageLoader.clear(ImageAdapter.this.activity, this.photoView);
                this.photoView.setImageResource(DrawableRes.camera_item);
            } else {
                this.photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(ImageAdapter.this.activity, this.photoView);
                this.photoView.setImageResource(DrawableRes.extra_item);
            }
            refreshState();
        }

        @Override
        public void onItemLongClick() {
            if (this.image != null) {
                ImageAdapter.this.listener.onItemLongClick(getAdapterPosition(), this.image);
            }
        }

        /**
         * Image cells report their adapter position, which includes the leading action cells: with
         * the camera, position 3 is images[1]. Extra-item clicks need the activity to be a
         * BaseActivity, or the cast throws.
         */
        @Override
        public void onItemClick() {
            if (this.image != null) {
                ImageAdapter.this.listener.onItemClick(getAdapterPosition(), this.image);
            } else if (getAdapterPosition() == 0 && ImageAdapter.this.showCamera) {
                CameraLauncher.start(ImageAdapter.this.activity, 144);
            } else {
                ((BaseActivity) ImageAdapter.this.activity).onExtraItemClick();
            }
        }

        @Override
        public void onRemoveClick() {
            if (this.image != null) {
                ImageAdapter.this.listener.onItemDeselected(this.image);
            }
        }
    }

    /**
     * The pickers implement these under other names (getSelectCount, onImageClick, onImageRemove,
     * onImagePreview...); the defaults pass each call on to them.
     */
    public interface ImageAdapterListener {
        /**
         * Sums the two counts, so a picker overriding only one of them still gets badges. Both
         * default to 0, which leaves every badge off.
         */
        default int countSelected(ImageEntity imageEntity) {
            return getSelectCount(imageEntity) + getAddedCount(imageEntity);
        }

        default int getSelectCount(ImageEntity imageEntity) {
            return 0;
        }

        default int getAddedCount(ImageEntity imageEntity) {
            return 0;
        }

        default void onItemClick(int position, ImageEntity imageEntity) {
            onImageClick(position, imageEntity);
        }

        default void onImageClick(int position, ImageEntity imageEntity) {
        }

        /**
         * Both hooks get -1 as the position and are called in turn, so a picker implementing
         * either one is reached.
         */
        default void onItemDeselected(ImageEntity imageEntity) {
            onImageRemove(-1, imageEntity);
            onReplaceClick(-1, imageEntity);
        }

        default void onImageRemove(int position, ImageEntity imageEntity) {
        }

        default void onReplaceClick(int position, ImageEntity imageEntity) {
        }

        default void onItemLongClick(int position, ImageEntity imageEntity) {
            onImageLongClick(position, imageEntity);
            onImagePreview(imageEntity);
        }

        default void onImageLongClick(int position, ImageEntity imageEntity) {
        }

        default void onImagePreview(ImageEntity imageEntity) {
        }
    }

    /**
     * Toggling shifts every image by one position and changes the count, so the whole list is
     * rebound. Passing the current value does nothing.
     */
    public void setShowCamera(boolean showCamera) {
        if (this.showCamera != showCamera) {
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    /**
     * Only the badges depend on mode, so a payload refresh is enough and images are not reloaded.
     */
    public void setMode(int mode) {
        this.mode = mode;
        refreshCheckState();
    }

    public int getMode() {
        return this.mode;
    }

    public int getSelectMode() {
        return getMode();
    }

    public void setSelectedPosition(int mode) {
        setMode(mode);
    }

    public void refreshSelection() {
        refreshCheckState();
    }

    public void refresh() {
        refreshCheckState();
    }

    /** Cells are square and fill their column, so a new size only needs a new layout. */
    public void setItemSize(int itemSize) {
        notifyDataSetChanged();
    }

    /** The select counts changed: the badges are redrawn. */
    public void notifySelectChanged() {
        refreshCheckState();
    }

    public void notifySelectionChanged() {
        refreshCheckState();
    }

    /** Scrolls the grid this adapter is attached to so that the item at index shows. */
    public void scrollTo(int index) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /** The read permission changed: the grid is rebuilt (images become listable or not). */
    public void setPermissionGranted(boolean granted) {
        notifyDataSetChanged();
    }

    /** The grid's cell size changed (see GridSpacingUtils.getSpacing). */
    public void setSpacing(int spacing) {
        setItemSize(spacing);
    }

    /**
     * Marks every item, action cells included, as changed with the "check" payload, which
     * onBindViewHolder turns into a badge-only refresh.
     */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoViewHolder, int position, List<Object> list) {
        if (list.isEmpty()) {
            super.onBindViewHolder(photoViewHolder, position, list);
        } else {
            photoViewHolder.refreshState();
        }
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoViewHolder, int position) {
        // With showCamera, positions 0 and 1 are action cells and position p holds images[p - 2]:
        // 5 images give 7 items and position 6 is images[4]. Without it, only position 0 is an
        // action cell and p holds images[p - 1].
        if (showCamera) {
            if (position == 0 || position == 1) {
                photoViewHolder.bindImage(null);
            } else {
                photoViewHolder.bindImage(images.get(position - 2));
            }
        } else if (position == 0) {
            photoViewHolder.bindImage(null);
        } else {
            photoViewHolder.bindImage(images.get(position - 1));
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Cells are built in code and fill their grid slot, so there is one view type and no
        // inflation.
        PhotoItemView photoItemView = new PhotoItemView(this.activity);
        photoItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PhotoViewHolder(photoItemView);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, not the image, so a slot keeps its id when the list behind
        // it changes.
        return (long) position;
    }

    /**
     * The list is kept as given and a full rebind follows; null counts as empty.
     */
    public void setImages(List<ImageEntity> list) {
        this.images = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the leading action cells plus the images: 2 with the camera, 1 without. A null
        // list yields only the action cells.
        if (this.showCamera) {
            return this.images == null ? 2 : this.images.size() + 2;
        } else {
            return this.images == null ? 1 : this.images.size() + 1;
        }
    }
}
