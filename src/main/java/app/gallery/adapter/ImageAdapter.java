/*
 * Displays an album's images and videos in a grid, opens them for preview, and supports selecting
 * several at once by tapping, by long press, or by dragging a finger across cells through
 * SlidingSelectLayout. The adapter owns its SelectionManager, so every select-mode check and
 * selection change goes through that single object. Check changes are pushed as "check" item
 * updates, which rerun updateState without reloading the images. A slide first records its start
 * cell and the state it will apply in onSlidingStart, then onSlidingRange applies that state to
 * the visible cells in the range.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import util.FileUtils;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds2;
import app.gallery.ui.DateTimeUtils;

import common.ToastHelper;
import app.ui2.GalleryItemView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.MultiSelectListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseGalleryAdapter implements MultiSelectListener, SlidingSelectLayout.OnSlidingCheckListener {
    private final BaseActivity activity;
    private final GroupEntity group;
    private RecyclerView recyclerView;
    private SlidingSelectLayout slidingLayout;
    private final SelectionManager selectionManager;
    /**
     * True means the current slide checks cells and false means it unchecks them; onSlidingStart
     * sets it from the start cell.
     */
    private boolean selectState; // 是批量选中，还是取消批量选中；
    /**
     * Adapter position where the current slide began, used by onSlidingRange to decide which side
     * of the start a cell is on.
     */
    private int lastPosition; // 滑动开始的位置

    public ImageAdapter(BaseActivity activity, GroupEntity group) {
        this.selectState = false;
        this.activity = activity;
        this.group = group;
        this.selectionManager = new SelectionManager();
    }

    private final List<ImageEntity> images = new ArrayList<>();
    /**
     * Set when a long press enters select mode, so the slide that follows skips the cell the long
     * press already checked; onSlidingStart clears it.
     */
    private boolean fromSliding;

    /**
     * Always leaves select mode on. The argument chooses whether every image is selected (true) or
     * the selection is cleared (false).
     */
    public void setSelectMode(boolean selectMode) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!selectMode) {
            selectionManager.clearSelection();
        } else {
            selectionManager.selectAll(images);
        }
        refreshChecks();
    }

    /**
     * Linear search by equals; returns -1 when the image is not in the list, which includes an
     * empty list.
     */
    public int indexOf(ImageEntity image) {
        int index = -1;
        for (ImageEntity imageEntity : images) {
            index++;
            if (imageEntity.equals(image)) {
                return index;
            }
        }
        return -1;
    }

    public List<ImageEntity> getImageList() {
        return images;
    }

    public SelectionManager getSelectionHelper() {
        return selectionManager;
    }

    public void refreshChecks() {
        // 更换选中状态;
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    protected int getDataCount() {
        return images.size();
    }

    @Override
    public void onBindItemHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // A full bind loads the image and already calls updateState. The updateState call after it
        // runs for every bind, so a "check" payload only redraws selection.
        if (payloads == null || payloads.isEmpty()) {
            // 全量刷新
            imageViewHolder.bind(images.get(position));
        }
        // 局部刷新，更新状态
        imageViewHolder.updateState();
    }

    @Override
    public void onViewRecycled(BaseGalleryViewHolder holder) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            ImageLoader.cancelImage(activity, imageViewHolder.cell);
        }
    }

    @Override
    public BaseGalleryViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(new GalleryItemView(parent.getContext()));
    }

    public void setImages(List<ImageEntity> list) {
        this.images.clear();
        this.images.addAll(list);
        // While selecting, the selection is brought in line with the new list; outside select mode
        // it is left alone.
        if (selectionManager.isSelectMode()) {
            selectionManager.syncItems(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Only turns select mode on and redraws the checks; no image is selected here.
     */
    public void selectAll() {
        selectionManager.setSelectMode(true);
        refreshChecks();
    }

    public void clearSelection() {
        selectionManager.setSelectMode(false);
        refreshChecks();
    }


    @Override
    public String getSectionName(int position) {
        if (!images.isEmpty()) {
            String time = images.get(position).getTimeText();
            if (TextUtils.isEmpty(time)) {
                return "";
            }
            return time;
        } else {
            return "";
        }
    }


    public void attachLayouts(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setOnSlidingCheckListener(this);
            selectionManager.setSlidingLayout(this.slidingLayout);
        }

        // With no RecyclerView given, the adapter looks one up inside the sliding layout by id, so
        // at least one argument must be non-null.
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
        } else {
            this.recyclerView = this.slidingLayout.findViewById(IdRes.recycler_view);
        }
    }

    /** ===============================滑动设置标记===================================== */
    @Override
    public void onSlidingStart(int position) {
        fromSliding = false;
        lastPosition = position;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View itemView = layoutManager.findViewByPosition(position);
        if (itemView == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            // The slide applies the opposite of the start cell's current check. Example: starting
            // on an unchecked cell makes selectState true, so the slide checks cells.
            selectState = !imageViewHolder.cell.isSelected();
        }
    }


    @Override
    public void onSlidingRange(int minPosition, int maxPosition) {
        // Slides do nothing outside select mode, and only cells that are on screen are changed.
        if (!selectionManager.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        boolean selected;
        for (int i = Math.min(minPosition, maxPosition); i <= Math.max(minPosition, maxPosition); i++) {
            // 要做反值处理 !selectState，初始点击位置的标记选中状态才是正确的
            selected = (i < lastPosition && (minPosition < maxPosition)) || (i > lastPosition && (minPosition > maxPosition)) ? !selectState : selectState;
            // 当前平面触摸的item不需要修改选中状态，其余的修改成指定的选中状态，即反值处理；
            if (fromSliding && i == lastPosition) { // 忽略当前平面触摸的item
                continue;
            }
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView == null) {
                continue;
            }
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);

            if (viewHolder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                imageViewHolder.setChecked(selected);
            }
        }
    }

    @Override
    public void onSlidingEnd() {

    }

    @Override
    public void onSlidingPosition(int position) {

    }

    /**
     * Grid cell holder that forwards clicks on GalleryItemView to selection or preview.
     */
    private class ImageViewHolder extends BaseGalleryViewHolder implements GalleryItemView.ImageItemClickListener {

        GalleryItemView cell;
        ImageEntity image;

        ImageViewHolder(View view) {
            super(view);
            cell = (GalleryItemView) view;
            cell.setOnItemClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onItemLongClick(boolean fromItemView) {
            // Each click handler first resets the cell's touch state before acting on the event.
            cell.resetTouchState();
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                // Marks that this cell is already checked, so a slide that follows does not flip
                // it again.
                fromSliding = true;
                selectionManager.setSelected(image, true);
                refreshChecks();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> scrollTo(position), 500);
                }
            }
        }

        @Override
        public void onItemClick(boolean fromItemView) {
            cell.resetTouchState();
            // In select mode, a tap that does not come from the item view toggles the check. A tap
            // from the item view opens a preview that shares the selection manager.
            if (selectionManager.isSelectMode() && !fromItemView) {
                if (recyclerView != null && getAdapterPosition() >= 0)
                    recyclerView.smoothScrollToPosition(getAdapterPosition());
                setChecked(!cell.isSelected());
            } else {
                if (selectionManager.isSelectMode()) {
                    ((BasePreviewActivity) activity).showPreviewItems(images, getAdapterPosition(), selectionManager);
                } else if (TextUtils.isEmpty(image.getFilePath()) || !FileUtils.exists(image.getFilePath())) {
                    // Outside select mode, a missing or empty file path shows a toast instead of
                    // opening the preview.
                    app.gallery.ui.ToastUtils.showBottomToastRes(activity, StringIds2.file_not_exist);
                } else {
                    ((BasePreviewActivity) activity).showPreviewInAlbum(images, getAdapterPosition(), group);
                }
            }
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, cell);
            if (!image.isImage()) {
                cell.setVideoTimeText(DateTimeUtils.formatDuration(image.getDuration()));
            } else {
                cell.setVideoTimeText("");
            }
            // The GIF badge is set on every bind, so a reused cell drops the previous item's
            // badge.
            cell.setGif(app.gallery.ui.FileUtils.isGifEntity(image));
            updateState();
        }

        void setChecked(boolean checked) {
            selectionManager.setSelected(image, checked);
            cell.setSelected(checked);
            // Changes an item at the adapter position less the image's section index less one.
            // Example: adapter position 10 with section index 2 notifies position 7 with the
            // "check" payload.
            int position = getAdapterPosition() - image.getSectionIndex() - 1;
            notifyItemChanged(position, "check");
        }

        void updateState() {
            // The video icon is shown only when the grid has fewer than 5 columns.
            cell.setShowVideoIcon(GridConfig.getInstance().getColumnCount() < 5);
            // Outside select mode cells cannot be selected and are forced unchecked, whatever the
            // manager still holds.
            if (selectionManager.isSelectMode()) {
                cell.setSelectable(true);
                boolean selected = selectionManager.isSelected(image);
                cell.setSelected(selected);
            } else {
                cell.setSelectable(false);
                cell.setSelected(false);
            }
        }

    }
}
