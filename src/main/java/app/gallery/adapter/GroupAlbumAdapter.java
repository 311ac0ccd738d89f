/*
 * Feeds a RecyclerView of albums and album groups that are split by a divider row, with an
 * optional trash row at the end. setGroupsWithCount takes the full list and puts the divider after
 * as many items as there are groups with album type 2, then builds visibleItems. The divider row's
 * holder toggles expanded, which appends collapsedItems to the end of the list or removes them.
 * Long-clicking an album or group starts a drag and turns on selection mode in the shared
 * GroupSelectionManager. onItemMove reorders visibleItems, saves the order and divider index, and
 * rebuilds groups and collapsedItems from that order.
 */
package app.gallery.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ImageDatabase;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.GroupSelectionManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.image.ImageLoader;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.storage.StoragePermission;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.fastscroll.FastScrollSectionProvider;

import util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAlbumAdapter extends BaseGalleryAdapter implements ItemDragListener, FastScrollSectionProvider {
    private final BaseActivity activity;
    private final ItemTouchHelper itemTouchHelper;
    private final GroupSelectionManager selectionHelper;
    private final RecyclerView recyclerView;
    /**
     * Rows shown in order: the first dividerPosition groups, then the divider entity at index
     * dividerPosition, then the collapsible groups, but only while expanded.
     */
    private final List<GroupEntity> visibleItems = new ArrayList<>();
    /**
     * Groups after the divider, kept even while collapsed so they can be added back and so
     * syncGroupsFromVisible can restore them.
     */
    private final List<GroupEntity> collapsedItems = new ArrayList<>();
    /**
     * Full group list without the divider; the caller's list object is held, and
     * syncGroupsFromVisible clears and refills that same list.
     */
    private List<GroupEntity> groups;
    /**
     * Starts true, so the first build shows every group; the divider holder flips it.
     */
    private boolean expanded = true;
    // Index of the divider item; the groups after it can be collapsed
    private int dividerPosition;
    /**
     * Number shown on the trash row; only setGroupsWithCount sets it.
     */
    private int selectedCount;

    public GroupAlbumAdapter(BaseActivity baseActivity, ItemTouchHelper touchHelper, RecyclerView recyclerView, GroupSelectionManager selectionHelper) {
        this.activity = baseActivity;
        this.selectionHelper = selectionHelper;
        this.itemTouchHelper = touchHelper;
        this.recyclerView = recyclerView;
    }

    /**
     * Expanding appends collapsedItems to the end of visibleItems, which is right after the
     * divider because the collapsible groups are the whole tail. For example, dividerPosition 3
     * with 5 collapsible groups inserts rows 4 to 8. Collapsing removes them by equality and
     * reports the same range.
     */
    private void applyExpandedState() {
        if (expanded) {
            visibleItems.addAll(collapsedItems);
            notifyItemRangeInserted(dividerPosition + 1, collapsedItems.size());
            return;
        }
        visibleItems.removeAll(collapsedItems);
        notifyItemRangeRemoved(dividerPosition + 1, collapsedItems.size());
    }

    /**
     * The split is by index, not by album type: with dividerPosition 2 and five groups, the first
     * two stay visible and the last three become collapsible, whatever their types.
     */
    private void rebuildVisibleList() {
        visibleItems.clear();
        collapsedItems.clear();
        for (int i = 0; i < groups.size(); i++) {
            if (i < dividerPosition) {
                visibleItems.add(groups.get(i));
            } else {
                collapsedItems.add(groups.get(i));
            }
        }
        // The divider is added whenever there are groups, and also for an empty list when
        // vibrateEnabled is false; with no groups and that flag set, visibleItems stays empty.
        if (!groups.isEmpty() || !AppFlags.vibrateEnabled) {
            GroupEntity divider = new GroupEntity(GroupEntity.DIVIDE_ID, null);
            visibleItems.add(divider);
            if (expanded) {
                visibleItems.addAll(collapsedItems);
            }
        }
    }

    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    // Rebuilds the group list from the displayed order, leaving out the divider item
    private void syncGroupsFromVisible() {
        // When collapsed, the hidden groups are appended so the snapshot has the expanded layout:
        // items, divider, then the tail.
        List<GroupEntity> snapshot = new ArrayList<>(visibleItems);
        if (!expanded) {
            snapshot.addAll(collapsedItems);
        }
        groups.clear();
        collapsedItems.clear();
        int size = snapshot.size();
        for (int i = 0; i < size; i++) {
            // Index dividerPosition holds the divider entity, so it is skipped; dividerPosition
            // must already match the new order when this runs.
            if (i == dividerPosition) continue;
            // Everything past the divider is collapsible, so collapsedItems is rebuilt in the new
            // order as well.
            if (i > dividerPosition) {
                collapsedItems.add(snapshot.get(i));
            }
            groups.add(snapshot.get(i));
        }
    }

    public List<GroupEntity> getGroups() {
        return this.groups;
    }

    public GroupSelectionManager getSelectionHelper() {
        return selectionHelper;
    }

    /**
     * Returns the size of groups minus the entries whose album id is DIVIDE_ID.
     */
    public int countNonSpecialGroups() {
        int specialCount = 0;
        for (GroupEntity group : this.groups) {
            if (group.getAlbumId() == GroupEntity.DIVIDE_ID) {
                specialCount++;
            }
        }
        return this.groups.size() - specialCount;
    }

    /**
     * A row counts as fixed when it is outside visibleItems (the trailing trash row included),
     * pinned, the divider while collapsed, or the trash album.
     */
    public boolean isFixedPosition(int position) {
        if (position >= this.visibleItems.size() || position < 0) {
            return true;
        }
        GroupEntity group = this.visibleItems.get(position);
        if (group.isPin()) {
            return true;
        }
        if (!this.expanded && group.getAlbumId() == GroupEntity.DIVIDE_ID) {
            return true;
        }
        return group.getAlbumId() == GroupEntity.TRASH_ID;
    }

    public void refreshSelection() {
        // Rebinds every row with the "check" payload; bindItem then sees a non-empty payload list
        // and only refreshes pin and checkmark state instead of reloading covers.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onViewRecycled(BaseGalleryViewHolder baseGalleryViewHolder) {
        // Cancels a pending cover load so a recycled album row does not receive an old image;
        // group rows are not touched.
        if (baseGalleryViewHolder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) baseGalleryViewHolder;
            ImageLoader.cancelImage(this.activity, albumHolder.coverView);
        }
    }

    /**
     * Holds the given list as groups and drops selections of groups that are gone, when a
     * selection helper exists.
     */
    public void setGroupsWithCount(List<GroupEntity> list, int selectedCount) {
        this.groups = list;
        if (this.selectionHelper != null) {
            this.selectionHelper.retainSelected(list);
        }
        // dividerPosition becomes the count of groups with album type 2. For example, three such
        // groups among eight put the divider at index 3 and make the other five collapsible.
        this.dividerPosition = 0;
        for (GroupEntity group : list) {
            if (group.getAlbumType() == 2) {
                this.dividerPosition++;
            }
        }
        rebuildVisibleList();
        this.selectedCount = selectedCount;
        // Full refresh, since the row count and the divider index may both change.
        notifyDataSetChanged();
    }

    /**
     * Adjacent swaps move the item from fromPosition to toPosition and keep the others in order. When the item
     * crosses the divider, the divider shifts one place the other way. Example: dividerPosition 3,
     * moving 1 to 4 leaves the divider at 2.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both ends must be valid adapter positions; otherwise the move is ignored and nothing is
        // saved.
        if (isValidPosition(fromPosition) && isValidPosition(toPosition)) {
            if (fromPosition < toPosition) {
                int divider = this.dividerPosition;
                // Moving down across the divider pulls it up one place, because the moved item now
                // sits after it.
                if (divider > fromPosition && divider <= toPosition) {
                    this.dividerPosition = divider - 1;
                }
                // Repeated adjacent swaps carry the item to toPosition and shift each row in
                // between by one.
                while (fromPosition < toPosition) {
                    Collections.swap(this.visibleItems, fromPosition, fromPosition + 1);
                    fromPosition++;
                }
            } else if (fromPosition > toPosition) {
                int divider = this.dividerPosition;
                // Moving up across the divider pushes it down one place. For example,
                // dividerPosition 2 and a move from 4 to 1 leave it at 3.
                if (divider < fromPosition && divider >= toPosition) {
                    this.dividerPosition = divider + 1;
                }
                while (fromPosition > toPosition) {
                    Collections.swap(this.visibleItems, fromPosition, fromPosition - 1);
                    fromPosition--;
                }
            }
            // Saves the new divider index and the full visible order, divider entity included, and
            // switches the album sort type to 4.
            AppPreferences.getInstance().setAlbumListDivide(this.dividerPosition);
            ImageDatabase.getInstance().saveAlbumSort(this.visibleItems);
            AppPreferences.getInstance().setAlbumSortType(4);
            // Must come after the divider update, since it splits the new order at
            // dividerPosition.
            syncGroupsFromVisible();
            refreshSelection();
        }
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        // i is compared with 2, the divider's view type. The divider is measured unspecified, plus
        // the first child's top and bottom decoration heights. Any other row is a square cover one
        // span wide plus the measured album layout. For example, width 1080 and 3 spans give 360
        // plus the layout height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (i == 2) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int height = 0;
            // Decoration heights come from the first attached child and stay 0 when no child is
            // laid out yet.
            if (recyclerView.getChildCount() > 0) {
                View childAt = recyclerView.getChildAt(0);
                if (!(childAt == null || layoutManager == null)) {
                    height = layoutManager.getTopDecorationHeight(childAt) + layoutManager.getBottomDecorationHeight(childAt);
                }
            }
            View dividerItem = this.activity.getLayoutInflater().inflate(LayoutRes.ALBUM_DIVIDER_LAYOUT, null);
            dividerItem.measure(widthSpec, heightSpec);
            return dividerItem.getMeasuredHeight() + height;
        }
        View albumItem = this.activity.getLayoutInflater().inflate(LayoutRes.ALBUM_LAYOUT, null);
        albumItem.measure(widthSpec, heightSpec);
        return (recyclerView.getWidth() / GridConfig.getInstance().getSpanCount()) + albumItem.getMeasuredHeight();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a row's id changes when it is moved.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        GroupEntity groupEntity;
        // Position -1 is treated as an album row.
        if (position == -1) {
            return 1;
        }
        // The row just past visibleItems is the trash row, which exists only when vibrateEnabled
        // is false, in step with getDataCount.
        if (position == this.visibleItems.size()) {
            if (!AppFlags.vibrateEnabled) {
                return 4;
            }
        } else if (position == this.dividerPosition) {
            return 2;
        }
        groupEntity = this.visibleItems.get(position);
        // Album groups use the group layout (type 5); other entities use the album layout (type
        // 1).
        if (groupEntity.isGroup()) {
            return 5;
        }
        return 1;
    }

    @Override
    public int getDataCount() {
        // One extra trash row unless vibrateEnabled; for example, 6 visible items give 7 rows.
        if (AppFlags.vibrateEnabled) {
            return this.visibleItems.size();
        }
        return this.visibleItems.size() + 1;
    }

    @Override
    public void bindItem(BaseGalleryViewHolder baseGalleryViewHolder, int position, List<Object> list) {
        GroupEntity entity;
        // View type 0 rows have nothing to bind here.
        if (baseGalleryViewHolder.getItemViewType() == 0) {
            return;
        }
        if (baseGalleryViewHolder instanceof SelectAllHolder) {
            ((SelectAllHolder) baseGalleryViewHolder).updateHeader();
        } else if (baseGalleryViewHolder.getItemViewType() == 4) {
            TrashHolder trashHolder = (TrashHolder) baseGalleryViewHolder;
            // The trash row shows selectedCount. While selection mode is on it is dimmed to 40%
            // and disabled, so clicks on it do nothing.
            trashHolder.titleView.setText(this.activity.getString(StringRes.ITEM_COUNT, Integer.valueOf(this.selectedCount)));
            if (selectionHelper.isEnabled()) {
                trashHolder.itemView.setAlpha(0.4f);
                trashHolder.itemView.setEnabled(false);
                return;
            }
            trashHolder.itemView.setAlpha(1.0f);
            trashHolder.itemView.setEnabled(true);
        } else if (baseGalleryViewHolder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) baseGalleryViewHolder;
            // An empty payload list means a full bind from visibleItems; any payload, such as
            // "check", only refreshes pin and checkmark state.
            if (list == null || list.isEmpty()) {
                entity = this.visibleItems.get(position);
                groupHolder.bind(entity);
                return;
            }
            groupHolder.updateSelectionState();
        } else {
            AlbumHolder albumHolder = (AlbumHolder) baseGalleryViewHolder;
            if (list == null || list.isEmpty()) {
                entity = this.visibleItems.get(position);
                albumHolder.bind(entity);
                return;
            }
            albumHolder.updateSelectionState();
        }
    }

    @Override
    public BaseGalleryViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        BaseGalleryViewHolder trashHolder;
        // View types map to holders: 4 trash, 2 divider, 5 group, anything else album.
        if (viewType == 4) {
            View inflate = this.activity.getLayoutInflater().inflate(LayoutRes.TRASH_LAYOUT, null);
            trashHolder = new TrashHolder(inflate);
        } else if (viewType == 2) {
            trashHolder = new SelectAllHolder(this.activity.getLayoutInflater().inflate(LayoutRes.ALBUM_DIVIDER_LAYOUT, viewGroup, false));
        } else if (viewType == 5) {
            trashHolder = new GroupHolder(this.activity.getLayoutInflater().inflate(LayoutRes.GROUP_LAYOUT, viewGroup, false));
        } else {
            trashHolder = new AlbumHolder(this.activity.getLayoutInflater().inflate(LayoutRes.ALBUM_LAYOUT, null));
        }
        return trashHolder;
    }

    /**
     * Row for a single album; group is set in bind and read by the click handlers.
     */
    private class AlbumHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView coverView;
        GroupEntity group;
        ImageView lockIcon;
        ColorImageView pinBackground;
        ImageView pinIcon;
        ColorImageView selectCheck;
        TextView countView;
        TextView titleView;

        AlbumHolder(View view) {
            super(view);
            this.coverView = view.findViewById(IdRes.COVER_IMAGE);
            this.pinIcon = view.findViewById(IdRes.PIN_ICON);
            this.pinBackground = view.findViewById(IdRes.PIN_BACKGROUND);
            this.selectCheck = view.findViewById(IdRes.SELECT_CHECK);
            this.selectCheck.setBackgroundView(view.findViewById(IdRes.SELECT_BACKGROUND));
            this.lockIcon = view.findViewById(IdRes.LOCK_ICON);
            this.titleView = view.findViewById(IdRes.TITLE_TEXT);
            this.countView = view.findViewById(IdRes.COUNT_TEXT);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private void scrollToPosition(final int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onClick(View view) {
            this.coverView.animateClick();
            // Outside selection mode, a click opens the video, location or regular album screen by
            // album id. Inside it, the click scrolls to the row and toggles this group's
            // selection.
            if (!selectionHelper.isEnabled()) {
                if (this.group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    VideoAlbumActivity.start(activity);
                } else if (this.group.getAlbumId() == GroupEntity.LOCATION_ID) {
                    AddressAlbumActivity.start(activity);
                } else {
                    AlbumImageActivity.start(activity, this.group);
                }
            } else {
                int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                // The new state is the opposite of the drawn checkmark, so it relies on
                // updateSelectionState having run for this row.
                boolean select = !this.selectCheck.isSelected();
                selectionHelper.setSelected(this.group, select);
                refreshSelection();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.coverView.animateClick();
            // Dragging starts only while no item animation is running.
            if (itemTouchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(AlbumHolder.this);
            }
            // The first long press enters selection mode with this group selected, then scrolls to
            // the row's captured position 500 ms later, after the rebind.
            if (!selectionHelper.isEnabled()) {
                selectionHelper.setEnabled(true);
                selectionHelper.setSelected(this.group, true);
                refreshSelection();
                final int start = getAdapterPosition();
                if (start >= 0) {
                    recyclerView.postDelayed(() -> scrollToPosition(start), 500L);
                }
            }
            return true;
        }

        public void bind(GroupEntity entity) {
            ImageLoader.loadAlbumCover(activity, entity, this.coverView);
            this.countView.setText(activity.getString(StringRes.ITEM_COUNT, entity.getCount()));
            this.titleView.setText(entity.getBucketName());
            // group is assigned before updateSelectionState, which reads it.
            this.group = entity;
            updateSelectionState();
        }

        void updateSelectionState() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBackground.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            // The lock icon shows only when animateEnabled is on, the album is not a system album,
            // and its path is non-empty and exists on disk.
            this.lockIcon.setVisibility((!AppFlags.animateEnabled || AlbumHelper.isSystemAlbum(this.group) || TextUtils.isEmpty(this.group.getPath()) || !FileUtils.exists(this.group.getPath())) ? View.GONE : View.VISIBLE);
            if (selectionHelper.isEnabled()) {
                this.selectCheck.setVisibility(View.VISIBLE);
                boolean isSelected = selectionHelper.isSelected(this.group);
                this.selectCheck.setSelected(isSelected);
                return;
            }
            this.selectCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Row for a group of albums drawn with a multi-cover view; it uses the same selection rules as
     * an album row, but has no lock icon.
     */
    private class GroupHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupCoverView coverView;
        GroupEntity group;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView selectCheck;
        TextView titleView;

        GroupHolder(View view) {
            super(view);
            this.coverView = view.findViewById(IdRes.GROUP_COVER);
            this.pinIcon = view.findViewById(IdRes.PIN_ICON);
            this.pinBackground = view.findViewById(IdRes.PIN_BACKGROUND);
            this.selectCheck = view.findViewById(IdRes.SELECT_CHECK);
            this.selectCheck.setBackgroundView(view.findViewById(IdRes.SELECT_BACKGROUND));
            this.titleView = view.findViewById(IdRes.TITLE_TEXT);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private void scrollToPosition(final int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onClick(View view) {
            this.coverView.restartAnimation();
            if (!selectionHelper.isEnabled()) {
                // Opens the group's list screen and passes AppFlags.pendingAction along.
                GroupListActivity.launch(activity, this.group, AppFlags.pendingAction);
            } else {
                int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                boolean isSelected = !this.selectCheck.isSelected();
                selectionHelper.setSelected(this.group, isSelected);
                refreshSelection();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemTouchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(GroupHolder.this);
            }
            if (!selectionHelper.isEnabled()) {
                selectionHelper.setEnabled(true);
                selectionHelper.setSelected(this.group, true);
                refreshSelection();
                final int start = getAdapterPosition();
                if (start >= 0) {
                    recyclerView.postDelayed(() -> scrollToPosition(start), 500L);
                }
            }
            return true;
        }

        public void bind(GroupEntity entity) {
            // group must be set first because updateSelectionState reads it.
            this.group = entity;
            this.coverView.bindCovers(activity, entity.getCoverAlbumList());
            updateSelectionState();
            this.titleView.setText(entity.getBucketName());
        }

        void updateSelectionState() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBackground.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            if (selectionHelper.isEnabled()) {
                this.selectCheck.setVisibility(View.VISIBLE);
                boolean isSelected = selectionHelper.isSelected(this.group);
                this.selectCheck.setSelected(isSelected);
                return;
            }
            this.selectCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Divider row: its check mark mirrors expanded and its count text shows the number of
     * collapsible groups.
     */
    private class SelectAllHolder extends BaseGalleryViewHolder implements View.OnClickListener {
        TextView countView;
        ImageView selectAllCheck;

        public SelectAllHolder(View view) {
            super(view);
            this.selectAllCheck = view.findViewById(IdRes.SELECT_ALL_CHECK);
            this.selectAllCheck.setSelected(GroupAlbumAdapter.this.expanded);
            this.countView = view.findViewById(IdRes.SELECT_ALL_COUNT);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The new state is the inverse of the drawn check; applyExpandedState then inserts or
            // removes the tail rows.
            GroupAlbumAdapter.this.expanded = !this.selectAllCheck.isSelected();
            this.selectAllCheck.setSelected(GroupAlbumAdapter.this.expanded);
            GroupAlbumAdapter.this.applyExpandedState();
        }

        void updateHeader() {
            this.selectAllCheck.setSelected(GroupAlbumAdapter.this.expanded);
            this.countView.setText(activity.getString(StringRes.ITEM_COUNT, collapsedItems.size()));
        }
    }

    private class TrashHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView titleView;

        TrashHolder(View view) {
            super(view);
            this.titleView = view.findViewById(IdRes.COUNT_TEXT);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // On API 30 (R) and later, a missing storage permission is requested with request code
            // 2001 instead of opening the trash screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.isGranted()) {
                StoragePermission.requestPermission(activity, 2001);
            } else {
                TrashActivity.start(activity);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press turns selection mode on and consumes the event.
            selectionHelper.setEnabled(true);
            return true;
        }
    }
}
