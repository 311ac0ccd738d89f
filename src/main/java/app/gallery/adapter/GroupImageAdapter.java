/*
 * Shows one group's media as a grid of header rows and thumbnails with multi-selection. Selection
 * state lives in a SelectionManager that each adapter creates; holders read it when they bind and
 * write it when tapped, long-pressed or swept. A long press turns on select mode and marks the
 * pressed item; later taps toggle single items, and a header's check toggles its whole group by
 * key. Sweeping arrives through the SlidingSelectListener callbacks: onSlidingCheckStart records
 * the anchor and its target state, then onSlidingRangeChanged applies that state across the range.
 * bindSlidingLayout must run before sliding, since it sets the RecyclerView those paths use.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.gallery.ui.DateTimeUtils;
import app.gallery.ui.FileUtils;
import app.gallery.ui.ToastUtils;
import app.ui2.GalleryItemView;
import app.image.ImageLoader;
import app.res.DimenRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.util2.DensityUtils;
import app.util.PathUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupImageAdapter extends BaseImageAdapter<RecyclerView.ViewHolder> implements SlidingSelectLayout.SlidingSelectListener {

    private final BaseActivity activity;
    private final SelectionManager selectManager;
    private RecyclerView recyclerView;
    private GroupEntity group;

    /**
     * Adapter position where the current slide began; it is the anchor for deciding each swept
     * item's state.
     */
    private int startPosition;
    /**
     * State given to items on the sweep side of the anchor; each slide sets it to the opposite of
     * the anchor's current check.
     */
    private boolean startSelected = false;
    /**
     * True once select mode was entered by a long press; it makes a sweep skip the anchor item,
     * and each new slide sets it back to false.
     */
    private boolean fromStart;

    private SlidingSelectLayout slidingLayout;

    public GroupImageAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selectManager = new SelectionManager();
    }

    /**
     * With a null recyclerView the list is looked up inside the sliding layout by id, so at least
     * one of the two arguments must be non-null.
     */
    public void bindSlidingLayout(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            slidingLayout.setOnSlidingCheckListener(this);
            selectManager.attachSlidingLayout(this.slidingLayout);
        }

        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(IdRes.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Select mode is switched on first, then either every selection is cleared or every image
     * entity is selected.
     */
    public void selectAll(boolean selectAll) {
        if (!selectManager.isSelectMode()) {
            selectManager.setSelectMode(true);
        }

        if (!selectAll) {
            selectManager.clearSelection();
        } else {
            selectManager.selectAll(getImageEntities());
        }
        refreshChecked();
    }

    public List<BaseImageEntity> getImageList() {
        return items;
    }

    public SelectionManager getSelectManager() {
        return selectManager;
    }

    /**
     * In select mode the manager is given the new image entities to reconcile the current
     * selection against, before the rows are redrawn.
     */
    public void setImageList(List<BaseImageEntity> imageEntities) {
        items.clear();
        items.addAll(imageEntities);

        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(getImageEntities());
        }

        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        selectManager.setSelectMode(true);
        refreshChecked();
    }

    public void exitSelectMode() {
        selectManager.setSelectMode(false);
        refreshChecked();
    }

    @Override
    public int getSpanSize(RecyclerView recyclerView, int position) {
        // A position that is not an image type gets the width divided by the column count, e.g.
        // 1080 px over 4 columns gives 270.
        if (!isImageViewType(position)) {
            return recyclerView.getWidth() / GridConfig.getInstance().getColumnCount();
        }
        int decoration = 0;
        int childCount = recyclerView.getChildCount();
        // Decoration comes from the first attached child only; with no children it stays 0.
        if (childCount > 0) {
            View child = recyclerView.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (child != null && layoutManager != null) {
                decoration = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
            }
        }
        // A value of 3, the same number as the view type of the first item, gets 40 dp converted
        // to pixels plus the decoration instead of the header dimension.
        if (position == 3) {
            return DensityUtils.dp2px(activity, 40f) + decoration;
        }
        return (int) (activity.getResources().getDimension(DimenRes.header_height) + decoration);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new GroupHeaderHolder(activity.getLayoutInflater().inflate(StringIds.group_header_item, parent, false));
    }

    @Override
    public boolean isImageViewType(int itemType) {
        // Types 1 and 3 are image rows; type 3 is given only to the entry at index 0.
        return itemType == 1 || itemType == 3;
    }

    @Override
    public int countImages() {
        int imageCount = 0;
        // Counts entries whose isSelected() is false, which are the entries getItemViewType
        // reports as type 2; the loop runs over a copy of items.
        List<BaseImageEntity> imageList = new ArrayList<>(items);
        for (BaseImageEntity imageEntity : imageList) {
            if (!imageEntity.isSelected()) {
                imageCount++;
            }
        }
        return imageCount;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        GroupHeaderHolder groupHeaderHolder = (GroupHeaderHolder) holder;
        // A payload, such as the "check" sent from setChecked, refreshes only the check mark;
        // without one the title, divider and check are all bound.
        if (payloads != null && !payloads.isEmpty()) {
            groupHeaderHolder.updateCheck();
        } else {
            groupHeaderHolder.bind((ImageGroupEntity) items.get(position), position);
        }
    }

    @Override
    public void onBindImageViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // Empty payloads mean a full bind with the thumbnail load; any payload only refreshes
            // the selection look.
            if (payloads.isEmpty()) {
                imageHolder.bind((ImageEntity) items.get(position));
            } else {
                imageHolder.updateSelectState();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.cancelImage(activity, imageHolder.thumbView);
        }
    }

    @Override
    public void onSlidingCheckStart(int position) {
        // The target state is the opposite of the anchor's current check, e.g. starting on an
        // unchecked item checks the swept items. If the anchor view is not attached or is not an
        // image holder, startSelected keeps its value from the previous slide.
        fromStart = false;
        startPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    startSelected = !((ImageHolder) holder).thumbView.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlidingStart() {
    }

    @Override
    public void onSlidingEnd(int position) {

    }

    @Override
    public void onSlidingRangeChanged(int startPosition, int endPosition) {
        // The parameters hide the anchor field, which is read as this.startPosition. Example with
        // anchor 5 and startSelected true: a range from 5 to 8 sets 5–8 to true; a range from 3 to
        // 7 sets 3 and 4 to false and 5–7 to true. Outside select mode nothing changes.
        if (selectManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int min = Math.min(startPosition, endPosition);
                int max = Math.max(startPosition, endPosition);
                for (int i = min; i <= max; i++) {
                    boolean select;
                    if (i < this.startPosition) {
                        if (startPosition < endPosition) {
                            select = !startSelected;
                        } else {
                            select = startSelected;
                        }
                    } else if (i > this.startPosition) {
                        if (startPosition > endPosition) {
                            select = !startSelected;
                        } else {
                            select = startSelected;
                        }
                    } else {
                        select = startSelected;
                    }
                    // the item that started a long-press selection is already checked
                    if (fromStart && i == this.startPosition) {
                        continue;
                    }
                    // Only positions with an attached view are changed; positions scrolled off
                    // screen are skipped.
                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                        if (holder instanceof ImageHolder) {
                            ((ImageHolder) holder).setChecked(select);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean canSlide(int position) {
        // Uses the same types as isImageViewType, so header rows cannot be swept.
        return getItemViewType(position) == 1 || getItemViewType(position) == 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 19491001;
        }
        // Converts to an index into items; an index outside the list leaves entity null, and the
        // row falls through to an image type.
        position -= getHeaderCount();
        BaseImageEntity entity = null;
        try {
            entity = items.get(position);
        } catch (Exception e) {
        }
        // Entries whose isSelected() is false become type 2, which isImageViewType does not count
        // as an image.
        if (entity != null && !entity.isSelected()) {
            return 2;
        }
        if (position == 0) {
            return 3;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(new GalleryItemView(parent.getContext()));
    }

    private class GroupHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageGroupEntity groupEntity;
        TextView titleView;
        View divider;
        ColorImageView checkView;

        GroupHeaderHolder(View view) {
            super(view);
            divider = view.findViewById(IdRes.header_divider);
            titleView = view.findViewById(IdRes.header_title);
            checkView = view.findViewById(IdRes.header_check);
            checkView.setBackgroundView(view.findViewById(IdRes.header_check_background));
            checkView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity groupEntity, int position) {
            this.groupEntity = groupEntity;
            titleView.setText(groupEntity.getTitle());
            // The divider is hidden on the row at position 0 and shown on every other header.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            updateCheck();
        }

        void updateCheck() {
            if (selectManager.isSelectMode()) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(selectManager.isGroupSelected(groupEntity.getGroupKey()));
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Toggles the whole group by its key and updates this check at once, then
            // refreshChecked is called for the other rows.
            boolean isSelected = !view.isSelected();
            selectManager.selectGroup(groupEntity.getGroupKey(), isSelected);
            view.setSelected(isSelected);
            refreshChecked();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements GalleryItemView.ImageItemClickListener {

        GalleryItemView thumbView;
        ImageEntity entity;

        ImageHolder(View view) {
            super(view);
            thumbView = (GalleryItemView) view;
            thumbView.setOnItemClickListener(this);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadImage(activity, entity, thumbView);
            if (!entity.isImage()) {
                thumbView.setVideoTimeText(DateTimeUtils.formatDuration(entity.getDuration()));
            } else {
                thumbView.setVideoTimeText("");
            }
            thumbView.setGif(FileUtils.isGifEntity(entity));
            updateSelectState();
        }

        private void scrollTo(int adapterPosition) {
            recyclerView.smoothScrollToPosition(adapterPosition);
        }

        void setChecked(boolean checked) {
            // Writes the new state to the manager and to the view together. The header position is
            // the adapter position minus the index in the group minus one, e.g. an item at 12 with
            // index 2 gives 9, and the "check" payload only refreshes that header's mark.
            selectManager.select(entity, checked);
            thumbView.setSelected(checked);
            // refresh the header of the group this item belongs to
            int position = getAdapterPosition() - entity.getIndexInGroup() - 1;
            notifyItemChanged(position, "check");
        }

        void updateSelectState() {
            // The icon rule is applied again here, so rows refreshed by a payload pick up a change
            // in column count.
            thumbView.setShowVideoIcon(GridConfig.getInstance().getColumnCount() < 5);
            if (selectManager.isSelectMode()) {
                thumbView.setSelectable(true);
                boolean isSelect = selectManager.isSelected(entity);
                thumbView.setSelected(isSelect);
            } else {
                thumbView.setSelectable(false);
                thumbView.setSelected(false);
            }
        }

        @Override
        public void onItemLongPress(boolean isInZone) {
            thumbView.resetTouchState();

            // Only the long press that starts select mode does anything; once the mode is on, long
            // presses are ignored. The position is taken now and used after a 500 ms delay to
            // scroll the item into view.
            if (!selectManager.isSelectMode()) {
                selectManager.setSelectMode(true);
                fromStart = true;
                selectManager.select(entity, true);
                refreshChecked();
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.postDelayed(() -> scrollTo(adapterPosition), 500);
                }
            }
        }

        @Override
        public void onItemClick(boolean isInZone) {
            thumbView.resetTouchState();
            // In select mode, a tap outside the zone scrolls the item into view and toggles its
            // check instead of opening the preview.
            if (selectManager.isSelectMode() && !isInZone) {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setChecked(!thumbView.isSelected());
                return;
            }
            // The preview start index is photoList.indexOf(entity). Outside select mode the
            // preview opens only for a non-empty path that exists; otherwise a toast is shown.
            List<ImageEntity> photoList = getImageEntities();
            if (selectManager.isSelectMode()) {
                ((BasePreviewActivity) activity).showPreviewItems(photoList, photoList.indexOf(entity), selectManager);
            } else if (!TextUtils.isEmpty(entity.getPath()) && PathUtils.exists(entity.getPath())) {
                ((BasePreviewActivity) activity).showPreviewInAlbum(photoList, photoList.indexOf(entity), group);
            } else {
                ToastUtils.showBottomToastRes(activity, StringIds2.file_unavailable);
            }
        }

    }
}
