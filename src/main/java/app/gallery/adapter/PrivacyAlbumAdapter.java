/*
 * Shows privacy albums as a grid of GroupEntity rows, each bound by PrivacyAlbumHolder to a cover,
 * title and count. updateGroups copies new data in and trims selections before a full refresh. A
 * click opens the album's privacy screen, but while group selection mode is on it toggles the
 * album's selection in selectionStore instead. A long press starts a drag, switches on both
 * selectionStore and selectionManager, and selects the album. The drag callbacks shown do nothing,
 * and isDraggable returns false.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download3.ActivityTask;
import app.gallery.album.GroupSelectionManager;
import app.gallery.album.SelectionManager;
import app.image.ImageLoader;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.SectionNameProvider;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import util.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of privacy albums backed by groups, with 3 columns. Every item uses view type 1 and the
 * same section title.
 */
public class PrivacyAlbumAdapter extends AlbumController implements SectionNameProvider, ItemDragListener, SlidingSelectLayout.SlidingSelectListener {
    public PrivacyAlbumAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.inflater = baseActivity.getLayoutInflater();
        // Each adapter creates its own pair: selectionManager is trimmed against image entities,
        // selectionStore against groups.
        this.selectionManager = new SelectionManager();
        this.selectionStore = new GroupSelectionManager();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup, int i) {
        // Header rows use the privacy header layout, inflated with the parent's layout params but
        // not attached to it.
        return new PlaceholderHolder(this.inflater.inflate(getHeaderLayoutRes(), viewGroup, false));
    }

    public int getItemLayoutRes() {
        return LayoutRes.ALBUM_LAYOUT;
    }

    public int getHeaderLayoutRes() {
        return LayoutRes.PRIVACY_HEADER_LAYOUT;
    }

    public int getSpanCount() {
        // Fixed at 3 columns; getItemHeight and getRowCount divide by it.
        return 3;
    }

    /**
     * Copies the list into groups, so later changes to the caller's list do not show here.
     * Selections missing from the new data are dropped, but only for a selection mode that is on.
     */
    /** AllPhotosPage's name for updateGroups. */
    public void setGroups(List<GroupEntity> list) {
        updateGroups(list);
    }

    public void updateGroups(List<GroupEntity> list) {
        // Clears and refills groups, so the adapter keeps its own list object.
        this.groups.clear();
        this.groups.addAll(list);
        if (this.selectionManager.isEnabled()) {
            // getImageEntities returns a new empty list here, so that is the list image selections
            // are trimmed against.
            this.selectionManager.retainSelected(getImageEntities());
        }
        if (this.selectionStore.isEnabled()) {
            // Group selections are trimmed against the new list only while group selection mode is
            // on.
            this.selectionStore.retainSelected(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        // Non-album types get a square one column wide. Album rows add the measured album layout
        // height; for example, width 900 gives 300 plus that height.
        if (i != 1) {
            return recyclerView.getWidth() / getSpanCount();
        }
        View inflate = View.inflate(this.activity, LayoutRes.ALBUM_LAYOUT, null);
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return (recyclerView.getWidth() / getSpanCount()) + inflate.getMeasuredHeight();
    }

    @Override
    public String getSectionName(int i) {
        // Every position gets the same title, so the section text never varies.
        return this.activity.getResources().getString(StringRes.SECTION_TITLE);
    }

    @Override
    public void onDragFinished() {
    }

    @Override
    public void onItemSelected(int i) {
    }

    @Override
    public boolean isDraggable(int i) {
        // Drag reordering is off for every position, even though a long press calls startDrag.
        return false;
    }

    @Override
    public void onItemDismissed(int i) {
    }

    @Override
    public void onItemMoved(int i, int i2) {
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(this.groups);
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public int getRowCount(int i) {
        // Float division rounded up: 7 groups over 3 columns give ceil(2.33) = 3 rows, and 0
        // groups give 0.
        return (int) Math.ceil((float) this.groups.size() / getSpanCount());
    }

    @Override
    public List<ImageEntity> getImageEntities() {
        // Returns a new empty list on each call; this grid holds groups, not images.
        return new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Header view types get the privacy header holder; any other type gets an album holder.
        if (isHeaderViewType(viewType)) {
            return createHeaderHolder(viewGroup, viewType);
        }
        return createImageHolder(viewGroup, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels a pending cover load for recycled album rows only.
        if (holder instanceof PrivacyAlbumHolder) {
            PrivacyAlbumHolder privacyAlbumHolder = (PrivacyAlbumHolder) holder;
            ImageLoader.cancelImage(this.activity, privacyAlbumHolder.coverView);
        }
    }

    @Override
    public void bindImage(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof PrivacyAlbumHolder) {
            PrivacyAlbumHolder privacyAlbumHolder = (PrivacyAlbumHolder) holder;
            // No payloads means a full bind from groups; any payload only refreshes the checkmark.
            if (payloads == null || payloads.isEmpty()) {
                privacyAlbumHolder.bind(this.groups.get(position));
            } else {
                privacyAlbumHolder.updateSelectionState();
            }
        }
    }

    /** Every row is type 1, which the base adapter binds here: the album is bound as in bindImage. */
    @Override
    public void bindImageItem(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindImage(holder, position, payloads);
    }

    @Override
    public String getSectionText(int position) {
        return getSectionName(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        return createImageHolder(viewGroup, i);
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup viewGroup, int i) {
        return new PrivacyAlbumHolder(this.inflater.inflate(getItemLayoutRes(), viewGroup, false));
    }

    /**
     * Holds the header's title text and divider line views; this adapter binds nothing to them.
     */
    static class PlaceholderHolder extends RecyclerView.ViewHolder {
        View dividerLine;
        TextView titleText;

        PlaceholderHolder(View view) {
            super(view);
            this.titleText = view.findViewById(IdRes.HEADER_TEXT);
            this.dividerLine = view.findViewById(IdRes.HEADER_DIVIDER);
        }
    }

    /**
     * Album cell; group is assigned in bind and used by both click handlers.
     */
    private class PrivacyAlbumHolder extends BaseGalleryAdapter.BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView coverView;
        GroupEntity group;
        ColorImageView selectCheck;
        TextView countView;
        TextView titleView;

        PrivacyAlbumHolder(View view) {
            super(view);
            this.selectCheck = view.findViewById(IdRes.SELECT_CHECK);
            this.selectCheck.setBackgroundView(view.findViewById(IdRes.SELECT_BACKGROUND));
            this.coverView = view.findViewById(IdRes.COVER_IMAGE);
            this.titleView = view.findViewById(IdRes.TITLE_TEXT);
            this.countView = view.findViewById(IdRes.COUNT_TEXT);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            this.coverView.animateClick();
            // Outside group selection mode, a click opens the privacy album screen.
            if (!selectionStore.isEnabled()) {
                AlbumPrivacyActivity.start(activity, this.group);
                return;
            }
            int pos = getAdapterPosition();
            if (recyclerView != null && pos >= 0) {
                recyclerView.smoothScrollToPosition(pos);
            }
            // Toggles from the drawn checkmark state; refreshChecked then redraws the checkmarks.
            boolean isSelected = !this.selectCheck.isSelected();
            selectionStore.setSelected(this.group, isSelected);
            refreshChecked();
        }

        @Override
        public boolean onLongClick(View view) {
            this.coverView.animateClick();
            // Checks that the item animator exists and is idle before starting a drag.
            if (recyclerView.getItemAnimator() != null && !recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(PrivacyAlbumHolder.this);
            }
            if (!selectionStore.isEnabled()) {
                selectionStore.setEnabled(true);
                // Image selection mode is switched on too, if it is off.
                if (!selectionManager.isEnabled()) {
                    selectionManager.setEnabled(true);
                }
                selectionStore.setSelected(this.group, true);
                refreshChecked();
                int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    // After 500 ms, the task gets this holder and the position captured now, and
                    // handlePair scrolls to that position.
                    recyclerView.postDelayed(new ActivityTask<PrivacyAlbumHolder, Integer>(this, pos) {
                        @Override
                        public void handlePair(PrivacyAlbumHolder handler, Integer param) {
                            recyclerView.smoothScrollToPosition(param.intValue());
                        }
                    }, 500L);
                }
            }
            return true;
        }

        public void bind(GroupEntity entity) {
            // Album 100 falls back to a placeholder when its cover file is missing
            if (entity.getAlbumId() != GroupEntity.APP_LOCKER_DEFAULT || (!TextUtils.isEmpty(entity.getPath()) && new File(entity.getPath()).exists())) {
                ImageLoader.loadAlbumCover(activity, entity, this.coverView);
            } else {
                this.coverView.setImageResource(DrawableRes.ALBUM_PLACEHOLDER);
            }
            this.countView.setText(activity.getString(StringRes.ITEM_COUNT, entity.getCount()));
            this.titleView.setText(entity.getBucketName());
            // group is set before updateSelectionState, which reads it.
            this.group = entity;
            updateSelectionState();
        }

        void updateSelectionState() {
            // Checkmarks follow selectionStore alone; selectionManager does not affect this cell.
            if (selectionStore.isEnabled()) {
                this.selectCheck.setVisibility(View.VISIBLE);
                boolean isSelected = selectionStore.isSelected(this.group);
                this.selectCheck.setSelected(isSelected);
                return;
            }
            this.selectCheck.setVisibility(View.GONE);
        }
    }
}
