/*
 * Backs a gallery grid in which group header rows and image cells share one RecyclerView, and
 * keeps checked state in a SelectionManager that the adapter owns. Rows are made by
 * createImageHolder and createItemHolder and filled by bindImage and bindImageItem; a non-empty
 * payload makes those binds refresh only the check state. Selection changes come from clicks and
 * long clicks on image cells, from a header's check view, from toggleSelectAll, and from drag
 * gestures that a SlidingSelectLayout reports through onSlideStart and onSlideSelect. bindViews
 * must run before the first drag, since the slide callbacks read the recyclerView field it sets.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.gallery.ui.DateTimeUtils;
import app.gallery.ui.FileUtils;
import app.ui2.GalleryItemView;
import app.image.ImageLoader;
import app.res.DimenRes;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingImageAdapter extends BaseImageAdapter<RecyclerView.ViewHolder> implements SlidingSelectLayout.SlidingSelectListener {
    /**
     * Set only by bindViews; the slide callbacks and the scrolling after clicks and long clicks
     * all go through this field.
     */
    private RecyclerView recyclerView;
    private final BaseGalleryActivity activity;
    private final SelectionManager selectionManager;
    private SlidingSelectLayout slidingLayout;

    /**
     * Adapter position where the current drag began, recorded by onSlideStart and used by
     * onSlideSelect to split the dragged span.
     */
    private int slideStartPosition;

    /**
     * Value a drag applies: the opposite of the starting cell's selected state, so a drag from a
     * checked cell unchecks and a drag from an unchecked cell checks.
     */
    private boolean slideSelected = false;

    public SlidingImageAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        // Each adapter has its own SelectionManager; getSelectionManager exposes it and the
        // preview activity is handed the same instance.
        selectionManager = new SelectionManager();
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup viewGroup, int i) {
        return new ImageHolder(new GalleryItemView(viewGroup.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        return new GroupHolder(activity.getLayoutInflater().inflate(StringIds.groupHeader, viewGroup, false));
    }

    /**
     * Registers this adapter for drag callbacks and attaches the layout to the selection manager.
     * A null recyclerView makes it look the list up inside the sliding layout, so that case needs
     * a layout from this call or an earlier one.
     */
    public void bindViews(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.slidingLayout = slidingSelectLayout;
            slidingSelectLayout.setOnSlidingCheckListener(this);
            selectionManager.attachSlidingLayout(slidingSelectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(IdRes.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Always leaves select mode on. True clears the selection; false selects every image when all
     * selectable images are already selected, and otherwise only the ones getSelectableImages
     * returns. refreshChecked then redraws check states.
     */
    public void toggleSelectAll(boolean newState) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!newState) {
            if (selectionManager.isAllSelected(getSelectableImages())) {
                selectionManager.selectImages(getImageEntities());
            } else {
                selectionManager.selectImages(getSelectableImages());
            }
        } else {
            selectionManager.clearSelection();
        }
        refreshChecked();
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    /**
     * Replaces the whole item list and rebinds every row.
     */
    public void setImages(List<BaseImageEntity> List) {
        items.clear();
        items.addAll(List);
        // The manager is brought in line with the new image list only while select mode is on.
        if (selectionManager.isSelectMode()) {
            selectionManager.updateImages(getImageEntities());
        }
        notifyDataSetChanged();
    }

    /**
     * enterSelection and exitSelection only flip the mode and redraw; neither touches the selected
     * set here.
     */
    public void enterSelection() {
        selectionManager.setSelectMode(true);
        refreshChecked();
    }

    public void exitSelection() {
        selectionManager.setSelectMode(false);
        refreshChecked();
    }

    @Override
    public void onSlideStart(int pos) {
        // Drags outside select mode are ignored, so slideStartPosition and slideSelected keep
        // their values from the last drag.
        if (selectionManager.isSelectMode()) {
            this.slideStartPosition = pos;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // Only an on-screen image cell sets slideSelected; a header or off-screen start
                // leaves the previous value in place.
                View child = layoutManager.findViewByPosition(pos);
                if (child != null) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                    if (childViewHolder instanceof ImageHolder) {
                        this.slideSelected = !((ImageHolder) childViewHolder).itemView.isSelected();
                    }
                }

            }
        }
    }

    @Override
    public void onSlideMove(int i) {

    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideSelect(int start, int end) {
        if (selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // start and end can arrive in either order; the loop walks the whole span between
                // them.
                int min = Math.min(start, end);
                int max = Math.max(start, end);
                for (int position = min; position <= max; position++) {
                    boolean checked = false;
                    // With the drag starting at 10 and slideSelected true: start 5, end 12 sets
                    // positions 5 to 9 false and 10 to 12 true; start 15, end 8 sets 8 to 10 true
                    // and 11 to 15 false; start 10, end 15 sets all true.
                    if (position < this.slideStartPosition && start < end) {
                        checked = !this.slideSelected;
                    } else if (position <= this.slideStartPosition || start <= end) {
                        checked = this.slideSelected;
                    } else {
                        checked = !this.slideSelected;
                    }
                    // Only cells currently laid out are changed; positions scrolled off-screen
                    // keep their state.
                    View child = layoutManager.findViewByPosition(position);
                    if (child != null) {
                        RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                        if (childViewHolder instanceof ImageHolder) {
                            ((ImageHolder) childViewHolder).setChecked(checked);
                        }
                    }
                }
            }
        }
    }

    // Headers take the header height plus item decorations; images take one grid column.
    @Override
    public int getSlideSize(RecyclerView recyclerView, int pos) {
        // Header size uses the decoration heights of the first visible child, or none when the
        // list has no children. An image in a 1080-pixel-wide list with 4 columns gets a slide
        // size of 270.
        if (isHeaderPosition(pos)) {
            int i = 0;
            if (recyclerView.getChildCount() > 0) {
                View childAt = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(childAt == null || layoutManager == null)) {
                    i = layoutManager.getTopDecorationHeight(childAt) + layoutManager.getBottomDecorationHeight(childAt);
                }
            }
            return (int) (((float) i) + activity.getResources().getDimension(DimenRes.headerHeight));
        }
        return recyclerView.getWidth() / GridConfig.getInstance().getColumnCount();
    }

    @Override
    public void bindImageItem(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        // Binds the header row at this position; a payload such as the "check" sent by setChecked
        // refreshes only the header's check view.
        GroupHolder groupHolder = (GroupHolder) viewHolder;
        if (payloads == null || payloads.isEmpty()) {
            groupHolder.bindGroup((ImageGroupEntity) items.get(position));
        } else {
            groupHolder.updateCheck();
        }
    }

    @Override
    public void bindImage(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        ImageHolder imageHolder = (ImageHolder) viewHolder;
        if (payloads == null || payloads.isEmpty()) {
            imageHolder.bindImage((ImageEntity) items.get(position));
        } else {
            imageHolder.updateCheck();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ImageHolder) {
            // Image cells pass their view to ImageLoader.cancelImage when recycled; header rows
            // have no such step.
            ImageLoader.cancelImage(activity, ((ImageHolder) viewHolder).itemView);
        }
    }

    /**
     * Header row showing a group's title and a check view that selects or deselects the group's
     * images.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ColorImageView checkView;
        ImageGroupEntity group;
        TextView titleView;

        GroupHolder(View view) {
            super(view);
            this.titleView = view.findViewById(IdRes.groupTitle);
            this.checkView = view.findViewById(IdRes.groupCheck);
            this.checkView.setBackgroundView(view.findViewById(IdRes.groupCheckBackground));
            this.checkView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When the check is not selected, the count decides. In a group of 5 with 4 or more
            // selected, every image is selected and the check turns on. With 3 or fewer, the first
            // image is deselected, the other 4 selected, and the check stays off. Groups of one or
            // none always take the first path.
            if (!view.isSelected()) {
                ArrayList<ImageEntity> images = new ArrayList<>(this.group.getImages());
                int selectedCount = 0;
                for (ImageEntity image : images) {
                    if (selectionManager.isSelected(image)) {
                        selectedCount++;
                    }
                }
                if (selectedCount + 1 >= images.size()) {
                    selectionManager.setSelected(this.group.getImages(), true);
                    this.checkView.setSelected(true);
                } else {
                    selectionManager.setSelected(this.group.getImages().get(0), false);
                    selectionManager.setSelected(this.group.getImages().subList(1, this.group.getCount()), true);
                    this.checkView.setSelected(false);
                }
            } else {
                // A selected check clears itself and deselects every image in the group.
                view.setSelected(false);
                selectionManager.setSelected(this.group.getImages(), false);
            }
            refreshChecked();
        }

        void bindGroup(ImageGroupEntity imageGroup) {
            this.group = imageGroup;
            this.titleView.setText(this.group.getTitle());
            updateCheck();
        }

        void updateCheck() {
            if (selectionManager.isSelectMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                // The header shows as checked only when the manager reports every image of the
                // group selected.
                this.checkView.setSelected(selectionManager.isAllSelected(group.getImages()));
                return;
            }
            this.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Grid cell for one entity; its clicks drive select mode, checking and preview.
     */
    private class ImageHolder extends RecyclerView.ViewHolder implements GalleryItemView.ImageItemClickListener {
        ImageEntity entity;
        GalleryItemView itemView;

        ImageHolder(View view) {
            super(view);
            this.itemView = (GalleryItemView) view;
            this.itemView.setOnItemClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onItemLongClick(boolean flag) {
            this.itemView.resetTouchState();
            // A long click acts only outside select mode. It enters the mode with this entity
            // selected, then scrolls to the cell 500 ms later. The position is captured now, and
            // the scroll is skipped when it is -1, RecyclerView's NO_POSITION.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(entity, true);
                refreshChecked();
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> scrollTo(position), 500);
                }
            }
        }

        @Override
        public void onItemClick(boolean touchedOutside) {
            this.itemView.resetTouchState();
            // Outside select mode, or when touchedOutside is true, the click goes to preview rather than
            // toggling the check. The preview activity is opened only while select mode is on;
            // otherwise nothing happens.
            if (!selectionManager.isSelectMode() || touchedOutside) {
                List<ImageEntity> previewEntities = getImageEntities();
                if (selectionManager.isSelectMode()) {
                    ((BasePreviewActivity) activity).showPreviewItems(previewEntities, previewEntities.indexOf(this.entity), selectionManager);
                    return;
                }
                return;
            }
            // Inside select mode a plain click scrolls the cell into view and flips its check.
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
            setChecked(!itemView.isSelected());
        }

        void bindImage(ImageEntity imageEntity) {
            this.entity = imageEntity;
            ImageLoader.loadImage(activity, this.entity, itemView);
            // The duration text and video icon are set for entities whose isPicture() is false. The
            // icon is shown only when the grid has fewer than 5 columns.
            if (!this.entity.isPicture()) {
                itemView.setVideoTimeText(DateTimeUtils.formatDuration(this.entity.getDuration()));
                GalleryItemView imageView = this.itemView;
                boolean showVideoIcon = false;
                if (GridConfig.getInstance().getColumnCount() < 5) {
                    showVideoIcon = true;
                }
                imageView.setShowVideoIcon(showVideoIcon);
            } else {
                itemView.setVideoTimeText("");
            }
            // The GIF flag and the check state are set on every bind, whatever kind of entity it
            // is.
            itemView.setGif(FileUtils.isGifEntity(imageEntity));
            updateCheck();
        }

        /**
         * Updates the manager and the cell, then notifies the adapter position minus the entity's
         * group position minus one with the "check" payload. For example, adapter position 7 and
         * group position 2 notify position 4, whose bind then refreshes only its check.
         */
        void setChecked(boolean checked) {
            selectionManager.setSelected(this.entity, checked);
            this.itemView.setSelected(checked);
            notifyItemChanged(getAdapterPosition() - entity.getGroupPosition() - 1, "check");
        }

        void updateCheck() {
            // Outside select mode cells are made unselectable and shown unchecked, whatever the
            // manager holds.
            if (selectionManager.isSelectMode()) {
                itemView.setSelectable(true);
                itemView.setSelected(selectionManager.isSelected(entity));
            } else {
                itemView.setSelectable(false);
                itemView.setSelected(false);
            }
        }
    }

    /**
     * Collects items whose own isSelected() is false and whose group position is not zero, casting
     * each such item to ImageEntity; toggleSelectAll relies on this list.
     */
    private List<ImageEntity> getSelectableImages() {
        ArrayList<ImageEntity> selectable = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            BaseImageEntity item = this.items.get(i);
            if (!item.isSelected()) {
                ImageEntity image = (ImageEntity) item;
                if (image.getGroupPosition() != 0) {
                    selectable.add(image);
                }
            }
        }
        return selectable;
    }
}
