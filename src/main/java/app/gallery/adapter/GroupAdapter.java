/*
 * Shows the album list as pinned albums, then a collapsible divider row, then the remaining
 * albums, plus a trash row after the last entry unless AppFlags.vibrateEnabled is set. setGroups
 * counts pinned entries (album type 2), and rebuildLists splits groups into the pinned prefix and
 * hiddenGroups and builds visibleGroups, which positions index. The divider entry sits at index
 * pinnedCount, and its holder toggles expanded, which inserts or removes hiddenGroups after it.
 * onItemMove reorders visibleGroups, shifts the divider boundary, persists the order and writes it
 * back into groups through syncGroups.
 */
package app.gallery.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ImageDatabase;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.storage.StoragePermission;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.fastscroll.FastScrollSectionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.FileUtils;

public class GroupAdapter extends BaseGalleryAdapter implements ItemDragListener, FastScrollSectionProvider {

    /**
     * Number of pinned entries, which is also the index of the divider entry in visibleGroups;
     * onItemMove shifts it when an entry crosses the divider.
     */
    private int pinnedCount;
    /**
     * Count shown on the trash row, passed in through setGroups.
     */
    private int mediaCount;
    /**
     * Full album list without the divider. This is the caller's own list reference, which
     * syncGroups clears and refills.
     */
    private List<GroupEntity> groups;
    private final BaseActivity activity;
    private final SelectionManager2 selectionManager;
    private final ItemTouchHelper touchHelper;
    /**
     * The list that positions index: pinned entries, then the divider, then hiddenGroups while
     * expanded.
     */
    private final List<GroupEntity> visibleGroups = new ArrayList<>();
    /**
     * Entries after the divider, kept even while collapsed so they can be inserted again.
     */
    private final List<GroupEntity> hiddenGroups = new ArrayList<>();
    /**
     * Whether hiddenGroups are shown; starts expanded.
     */
    private boolean expanded = true;
    private final GalleryRecyclerView recyclerView;

    private void toggleHiddenGroups() {
        // Hidden entries go at the end of visibleGroups, right after the divider, so they start at
        // position pinnedCount + 1. For example, 2 pinned albums put the divider at 2 and the
        // hidden albums from 3 on.
        if (expanded) {
            visibleGroups.addAll(hiddenGroups);
            notifyItemRangeInserted(pinnedCount + 1, hiddenGroups.size());
        } else {
            // removeAll matches by equals(), dropping every matching entry from visibleGroups.
            visibleGroups.removeAll(hiddenGroups);
            notifyItemRangeRemoved(pinnedCount + 1, hiddenGroups.size());
        }
    }

    private void rebuildLists() {
        visibleGroups.clear();
        hiddenGroups.clear();
        // The split is by index, not album type, so the pinned entries must be the first
        // pinnedCount elements of groups.
        for (int i = 0; i < groups.size(); i++) {
            if (i < pinnedCount) {
                visibleGroups.add(groups.get(i));
            } else {
                hiddenGroups.add(groups.get(i));
            }
        }
        // The divider and the entries after it are added when there are groups or the trash row is
        // shown. With no groups and vibrateEnabled set, visibleGroups stays empty.
        if (!groups.isEmpty() || !AppFlags.vibrateEnabled) {
            // placeholder entry shown as the divider row after the pinned albums
            GroupEntity divider = new GroupEntity(GroupEntity.DIVIDE_ID, null);
            visibleGroups.add(divider);
            if (expanded) {
                visibleGroups.addAll(hiddenGroups);
            }
        }
    }

    /**
     * Holder for the divider row. A tap flips expanded and inserts or removes the hidden entries.
     */
    private class HeaderHolder extends BaseGalleryViewHolder implements View.OnClickListener {
        ImageView headerCheck;
        TextView headerText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerCheck = itemView.findViewById(IdRes.headerCheck);
            headerCheck.setSelected(expanded);
            headerText = itemView.findViewById(IdRes.headerText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // expanded is taken from the check view's state, so the shared flag follows what this
            // row showed.
            expanded = !headerCheck.isSelected();
            headerCheck.setSelected(expanded);
            toggleHiddenGroups();
        }

        void refresh() {
            headerCheck.setSelected(expanded);
            // The label counts the entries below the divider whether or not they are currently
            // shown.
            headerText.setText(activity.getString(StringIds2.hiddenCountFormat, hiddenGroups.size()));
        }
    }

    public GroupAdapter(BaseActivity activity, ItemTouchHelper touchHelper, GalleryRecyclerView recyclerView, SelectionManager2 selectionManager) {
        this.activity = activity;
        this.selectionManager = selectionManager;
        this.touchHelper = touchHelper;
        this.recyclerView = recyclerView;
    }

    /**
     * Out-of-range positions, pinned entries and the trash-id entry are fixed, and so is the
     * divider while collapsed; while expanded the divider is not fixed.
     */
    public boolean isFixedItem(int position) {
        if (position >= visibleGroups.size() || position < 0) return true;
        GroupEntity item = visibleGroups.get(position);
        if (item.isPin()) return true;
        if (!expanded && item.getAlbumId() == GroupEntity.DIVIDE_ID) return true;
        return item.getAlbumId() == GroupEntity.TRASH_ID;
    }

    /**
     * The "check" payload makes onBindHolder call updateState instead of a full bind on group and
     * album rows.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onViewRecycled(BaseGalleryViewHolder holder) {
        // Asks ImageLoader to cancel the cover request tied to the recycled album row's image
        // view.
        if (holder instanceof AlbumHolder) {
            ImageLoader.cancelImage(activity, ((AlbumHolder) holder).coverImage);
        }
    }

    /**
     * Counts the entries of groups that are not divider entries; setGroups must have been called
     * first.
     */
    public int getRealGroupCount() {
        int count = 0;
        for (GroupEntity group : groups) {
            if (group.getAlbumId() == GroupEntity.DIVIDE_ID) {
                count++;
            }
        }
        return groups.size() - count;
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    public SelectionManager2 getSelectionManager() {
        return selectionManager;
    }

    /**
     * Replaces the data and rebuilds visibleGroups from scratch. Pinned entries are counted
     * anywhere in the list, but rebuildLists takes the first pinnedCount, so the caller must put
     * them first. For example, album types [2, 2, 1, 1] give pinnedCount 2 and the divider at
     * position 2.
     */
    public void setGroups(List<GroupEntity> groups, int mediaCount) {
        this.groups = groups;
        // A null selection manager is skipped here; otherwise it receives the same list reference.
        if (this.selectionManager != null) {
            this.selectionManager.setGroups(groups);
        }
        pinnedCount = 0;

        for (GroupEntity group : groups) {
            if (group.getAlbumType() == 2) {
                pinnedCount++;
            }
        }

        this.mediaCount = mediaCount;
        rebuildLists();
        notifyDataSetChanged();
    }

    /**
     * Valid positions run from 0 to the adapter's item count minus one.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Moves an entry by successive adjacent swaps, so every entry between from and to shifts by
     * one, and keeps pinnedCount equal to the divider's index.
     */
    @Override
    public void onItemMove(int from, int to) {
        if (isValidPosition(from) && isValidPosition(to)) {
            if (from < to) {
                // Moving down across the divider shrinks the pinned block. With pinnedCount 2,
                // moving position 0 to 3 shifts the divider from 2 to 1, so pinnedCount becomes 1.
                if (pinnedCount > from && pinnedCount <= to) {
                    pinnedCount--;
                }
                for (int i = from; i < to; i++) {
                    Collections.swap(visibleGroups, i, i + 1);
                }
            } else if (from > to) {
                // Moving up across the divider grows the pinned block. With pinnedCount 2, moving
                // position 4 to 1 pushes the divider from 2 to 3, so pinnedCount becomes 3.
                if (pinnedCount < from && pinnedCount >= to) {
                    pinnedCount++;
                }
                for (int i = from; i > to; i--) {
                    Collections.swap(visibleGroups, i, i - 1);
                }
            }
            // The new boundary, the order (divider entry included) and sort type 4 are saved
            // before groups is rewritten from the new order.
            AppPreferences.getInstance().setAlbumListDivide(this.pinnedCount);
            ImageDatabase.getInstance().saveAlbumSort(visibleGroups);
            AppPreferences.getInstance().setAlbumSortType(4);
            // syncGroups splits at pinnedCount, so it must run after the adjustment above.
            syncGroups();
            refreshSelection();
        }
    }


    // Rebuilds the full group list from the displayed order, skipping the divider row
    private void syncGroups() {
        List<GroupEntity> list = new ArrayList<>(visibleGroups);
        // While collapsed, visibleGroups ends at the divider, so the hidden entries are appended
        // to keep the full list.
        if (!expanded) {
            list.addAll(hiddenGroups);
        }
        groups.clear();
        hiddenGroups.clear();

        int len = list.size();
        for (int idx = 0; idx < len; idx++) {
            // Index pinnedCount holds the divider, and the entries after it become the new
            // hiddenGroups. For example, pinned A, divider, B, C with pinnedCount 1 give groups
            // [A, B, C] and hiddenGroups [B, C].
            if (idx == pinnedCount) continue;
            if (idx > pinnedCount) {
                hiddenGroups.add(list.get(idx));
            }
            groups.add(list.get(idx));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an entry's id changes when it moves.
        return position;
    }


    // 2: divider row, 5: group folder, 1: album, 4: trash entry at the end
    @Override
    public int getItemViewType(int position) {
        // This reads as (non-empty and not one past the end) or vibrateEnabled. With
        // vibrateEnabled set, every position is looked up in visibleGroups; otherwise the position
        // just after the last entry, or any position when the list is empty, is the trash row.
        if (!visibleGroups.isEmpty() && position != visibleGroups.size() || AppFlags.vibrateEnabled) {
            // The divider is recognized by its position, not by its DIVIDE_ID entry.
            if (position == pinnedCount) {
                return 2;
            }
            return visibleGroups.get(position).isGroup() ? 5 : 1;
        } else {
            return 4;
        }
    }

    /**
     * Adds one row for the trash entry unless vibrateEnabled is set. For example, 2 pinned albums,
     * the divider and 3 expanded albums give 7 rows.
     */
    @Override
    public int getDataCount() {
        if (AppFlags.vibrateEnabled) {
            return visibleGroups.size();
        } else {
            return visibleGroups.size() + 1;
        }
    }

    @Override
    public void onBindHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        // Holders of view type 0, which getItemViewType here never returns, are left unbound.
        if (holder.getItemViewType() != 0) {
            if (holder.getItemViewType() == 4) {
                TrashHolder trashHolder = (TrashHolder) holder;
                trashHolder.countText.setText(activity.getString(StringIds2.itemCountFormat, mediaCount));
                // In select mode the trash row is dimmed and made unclickable, and the early
                // return skips the restore below.
                if (selectionManager.isSelectMode()) {
                    trashHolder.selectCheck.setVisibility(View.INVISIBLE);
                    trashHolder.itemView.setAlpha(0.4F);
                    trashHolder.itemView.setClickable(false);
                    return;
                }

                trashHolder.selectCheck.setVisibility(View.GONE);
                trashHolder.itemView.setAlpha(1.0F);
                trashHolder.itemView.setClickable(true);

            } else if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).refresh();
            } else if (holder instanceof GroupHolder) {
                GroupHolder groupHolder = (GroupHolder) holder;
                // A payload such as "check" refreshes only the pin and selection state. A null or
                // empty payload rebinds the entry at this position.
                if (payloads != null && !payloads.isEmpty()) {
                    groupHolder.updateState();
                } else {
                    groupHolder.bind(visibleGroups.get(position));
                }
            } else {
                AlbumHolder albumHolder = (AlbumHolder) holder;
                if (payloads != null && !payloads.isEmpty()) {
                    albumHolder.updateState();
                } else {
                    albumHolder.bind(visibleGroups.get(position));
                }
            }
        }
    }


    /**
     * Type 1 and any type not listed get an album row.
     */
    @Override
    public BaseGalleryViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new HeaderHolder(activity.getLayoutInflater().inflate(StringIds.headerLayout, parent, false));
        } else if (viewType == 5) {
            return new GroupHolder(activity.getLayoutInflater().inflate(StringIds.groupLayout, parent, false));

        } else if (viewType == 4) {
            return new TrashHolder(activity.getLayoutInflater().inflate(StringIds.trashLayout, parent, false));
        }
        return new AlbumHolder(activity.getLayoutInflater().inflate(StringIds.albumLayout, parent, false));
    }


    /**
     * Estimates a footer's height as the first visible child's top and bottom decoration plus the
     * measured height of a freshly inflated layout: the divider layout for type 2, the album
     * layout otherwise. Unspecified specs let that layout take its natural size, and with no
     * children only the measured height counts.
     */
    @Override
    public int getFooterHeight(RecyclerView parent, int footerViewType) {
        int h = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (parent.getChildCount() > 0) {
            View firstChild = parent.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (null != firstChild && null != layoutManager) {
                h = layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
            }
        }
        if (footerViewType == 2) {
            View inflate = activity.getLayoutInflater().inflate(StringIds.headerLayout, null);
            inflate.measure(widthSpec, heightSpec);
            h += inflate.getMeasuredHeight();
        } else {
            View inflate = activity.getLayoutInflater().inflate(StringIds.albumLayout, null);
            inflate.measure(widthSpec, heightSpec);
            h += inflate.getMeasuredHeight();
        }
        return h;
    }

    /**
     * Trash row: a tap opens the trash screen outside select mode, and a long press turns select
     * mode on.
     */
    private class TrashHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ColorImageView selectCheck;
        private final TextView countText;

        TrashHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(IdRes.countText);
            selectCheck = itemView.findViewById(IdRes.selectCheck);
            selectCheck.setColorEnabled(false);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!selectionManager.isSelectMode()) {
                // On Android R and later, the trash screen opens only when StoragePermission
                // reports access; otherwise permission is requested with request code 2001 and the
                // screen stays closed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    if (StoragePermission.hasPermission()) {
                        TrashActivity.start(activity);
                    } else {
                        StoragePermission.requestPermission(activity, 2001);
                    }
                } else {
                    TrashActivity.start(activity);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            selectionManager.setSelectMode(true);
            // Returns false, so the long press is not reported as consumed.
            return false;
        }
    }


    /**
     * Row for a group folder entry (view type 5). A tap opens the group's list or toggles its
     * selection, and drags start from a long press or the drag handle.
     */
    private class GroupHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        GroupCoverView coverView;
        ColorImageView selectCheck;
        ColorImageView pinOverlay;
        ImageView pinIcon;
        ImageView dragHandle;
        TextView nameText;
        GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(IdRes.coverView);
            pinIcon = itemView.findViewById(IdRes.pinIcon);
            pinOverlay = itemView.findViewById(IdRes.pinOverlay);
            selectCheck = itemView.findViewById(IdRes.selectCheck);
            selectCheck.setBackgroundView(itemView.findViewById(IdRes.selectBackground));
            nameText = itemView.findViewById(IdRes.nameText);
            dragHandle = itemView.findViewById(IdRes.dragHandle);
            dragHandle.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onClick(View v) {
            if (!selectionManager.isSelectMode()) {
                GroupListActivity.launch(activity, group, AppFlags.pendingAction);
            } else {
                // In select mode the row is scrolled into view, its selection is flipped from the
                // check view's current state, and every row is redrawn through the "check"
                // payload.
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean select = !selectCheck.isSelected();
                selectionManager.setGroupSelected(group, select);
                refreshSelection();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press starts a drag unless the item animator is running. If select mode is
            // off, it also enters select mode and selects this group.
            if (touchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                refreshSelection();
                selectionManager.setGroupSelected(group, true);
                refreshSelection();
                // The position is captured now, so the scroll 500 ms later targets where the row
                // was at the long press.
                final int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> scrollTo(position), 500);
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch-down on the drag handle starts a drag unless isThumbPress() is true or the
            // animator is running. Returning true consumes the down event in every case.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.isThumbPress()) {
                    if (!recyclerView.getItemAnimator().isRunning()) {
                        touchHelper.startDrag(this);
                    }
                }
                return true;
            }
            return false;
        }

        public void bind(GroupEntity group) {
            // group is assigned before updateState, which reads it.
            this.group = group;
            coverView.bindCovers(activity, group.getCoverAlbumList());
            updateState();
            nameText.setText(group.getBucketName());
        }

        void updateState() {
            // Pinned entries show the pin icon and overlay and a dimmed drag handle; the handle
            // and the check show only in select mode.
            this.dragHandle.setAlpha(this.group.isPin() ? 0.4f : 1.0f);
            this.dragHandle.setVisibility(selectionManager.isSelectMode() ? View.VISIBLE : View.GONE);
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinOverlay.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            if (selectionManager.isSelectMode()) {
                this.selectCheck.setVisibility(View.VISIBLE);
                this.selectCheck.setSelected(selectionManager.isGroupSelected(this.group));
            } else {
                selectCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for a single album (view type 1). It behaves like GroupHolder but picks the video,
     * location or album screen by album id and shows a count and a lock icon.
     */
    private class AlbumHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        ImageView coverImage;
        ImageView dragHandle;
        ImageView lockIcon;
        ImageView pinIcon;
        ColorImageView pinOverlay;
        ColorImageView selectCheck;
        TextView countText;
        TextView nameText;
        GroupEntity group;

        AlbumHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(IdRes.coverImage);
            pinIcon = itemView.findViewById(IdRes.pinIcon);
            pinOverlay = itemView.findViewById(IdRes.pinOverlay);
            selectCheck = itemView.findViewById(IdRes.selectCheck);
            selectCheck.setBackgroundView(itemView.findViewById(IdRes.selectBackground));
            lockIcon = itemView.findViewById(IdRes.lockIcon);
            nameText = itemView.findViewById(IdRes.nameText);
            countText = itemView.findViewById(IdRes.countText);
            dragHandle = itemView.findViewById(IdRes.dragHandle);
            dragHandle.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onClick(View v) {
            if (!selectionManager.isSelectMode()) {
                if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    VideoAlbumActivity.start(activity);
                } else if (group.getAlbumId() == GroupEntity.LOCATION_ID) {
                    AddressAlbumActivity.start(activity);
                } else {
                    AlbumImageActivity.start(activity, group);
                }
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean select = !selectCheck.isSelected();
                selectionManager.setGroupSelected(group, select);
                refreshSelection();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (touchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setGroupSelected(group, true);
                refreshSelection();
                final int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> scrollTo(position), 500);
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.isThumbPress()) {
                    if (!recyclerView.getItemAnimator().isRunning()) {
                        touchHelper.startDrag(this);
                    }
                }
                return true;
            }
            return false;
        }

        public void bind(GroupEntity group) {
            // Cover, count and name come from the argument; this.group is assigned before
            // updateState, which reads it.
            ImageLoader.loadAlbumCover(activity, group, coverImage);
            countText.setText(activity.getString(StringIds2.itemCountFormat, group.getCount()));
            nameText.setText(group.getBucketName());
            this.group = group;
            updateState();
        }

        void updateState() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinOverlay.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.dragHandle.setAlpha(this.group.isPin() ? 0.4f : 1.0f);
            boolean animateEnabled = AppFlags.animateEnabled;
            // The lock icon shows only when AppFlags.animateEnabled is set, the album is not a
            // system album, and its path is non-empty and exists on disk.
            boolean lockIndicator = animateEnabled && !AlbumHelper.isSystemAlbum(this.group) && !TextUtils.isEmpty(this.group.getPath()) && FileUtils.exists(this.group.getPath());
            this.lockIcon.setVisibility(lockIndicator ? View.VISIBLE : View.GONE);
            this.dragHandle.setVisibility(selectionManager.isSelectMode() ? View.VISIBLE : View.GONE);

            if (selectionManager.isSelectMode()) {
                this.selectCheck.setVisibility(View.VISIBLE);
                this.selectCheck.setSelected(selectionManager.isGroupSelected(this.group));
            } else {
                selectCheck.setVisibility(View.GONE);
            }
        }
    }

    // Names the album page calls these by.
    public SelectionManager2 getSelectHelper() {
        // Returns the same manager as getSelectionManager.
        return getSelectionManager();
    }

    public void refresh() {
        // Rebinds every row without rebuilding visibleGroups; new data goes through setGroups.
        notifyDataSetChanged();
    }

    /** The divider row and the trash row are no albums. */
    public boolean isHeader(int position) {
        // Uses getItemViewType's position rules, so the divider and trash positions follow
        // pinnedCount and vibrateEnabled.
        int viewType = getItemViewType(position);
        return viewType == 2 || viewType == 4;
    }

    public int getTotalCount() {
        // Counts groups without divider entries, ignoring the trash row and whether the list is
        // collapsed.
        return getRealGroupCount();
    }
}
