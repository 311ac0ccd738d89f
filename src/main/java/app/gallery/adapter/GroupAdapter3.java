/*
 * Shows a mixed list of albums and album groups, with one layout for each, and handles opening,
 * multi-selection and drag reordering. The mode value passed in controls behaviour: 0 allows
 * long-press selection and dragging, 1 treats group taps as navigation and dims groups that cannot
 * be chosen, and 2 makes album rows unselectable. Selection state lives in the shared
 * SelectionManager2. Check changes are redrawn through a "check" payload, so only updateState runs
 * and covers are not reloaded. A drag reorders the internal list, saves the new order to
 * ImageDatabase, and posts a GroupChangedEvent when the drag ends.
 */
package app.gallery.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.FileUtils;
import util.ToastUtils;
import app.data.ImageDatabase;
import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;
import app.image.ImageLoader;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.AppFlags;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.ItemStateCallback;
import com.prisario.gallery.view.recyclerview.fastscroll.FastScrollSectionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAdapter3 extends BaseGalleryAdapter implements ItemDragListener, FastScrollSectionProvider {

    /**
     * Used for scrolling to a row after it is selected and for checking the fast-scroll thumb and
     * the item animator before a drag starts.
     */
    private final GalleryRecyclerView recyclerView;
    private final SelectionManager2 selectionManager;
    private final int mode;
    private final BaseActivity activity;
    private final ItemTouchHelper itemTouchHelper;
    /**
     * Reference set through setAllGroups and read only by GroupViewHolder.isDisabled; it is stored
     * as given, not copied.
     */
    private List<GroupEntity> allGroups;
    /**
     * Own copy of the rows on display; setGroups replaces its contents, and onItemMove reorders it
     * in place.
     */
    private final List<GroupEntity> groups = new ArrayList<>();

    public GroupAdapter3(BaseActivity activity, ItemTouchHelper itemTouchHelper, GalleryRecyclerView recyclerView, SelectionManager2 selectionManager, int mode) {
        this.activity = activity;
        this.itemTouchHelper = itemTouchHelper;
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
        this.mode = mode;
    }

    /**
     * Accepts 0 through getItemCount() - 1; anything else, such as -1 from a holder that is no
     * longer bound, is rejected.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    /**
     * Rebinds every row with the "check" payload, so onBindItemHolder only calls updateState on
     * each holder.
     */
    public void refreshCheckState() {
        // 更换选中状态;
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drag callbacks can report positions outside the list; these are ignored and nothing is
        // saved.
        if (!isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
            return;
        }

        // Moves the item one adjacent swap at a time so the rows in between shift by one and keep
        // their order. Example: moving 1 to 4 swaps (1,2), (2,3) and (3,4), which leaves the old
        // item 1 at 4 and items 2 to 4 at 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(groups, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(groups, i, i - 1);
            }
        }
        // Each step of a drag saves the whole current order and switches the stored sort type to
        // 4, so the manual order is kept.
        ImageDatabase.getInstance().saveAlbumSort(groups);
        AppPreferences.getInstance().setAlbumSortType(4);
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int position) {
        int dw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int dh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int customHeaderHeight = 0;
        if (recyclerView.getChildCount() > 0) {
            View view = recyclerView.getChildAt(0);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (view != null && lm != null) {
                customHeaderHeight += lm.getTopDecorationHeight(view);
                customHeaderHeight += lm.getBottomDecorationHeight(view);
            }
        }
        View sectionView = activity.getLayoutInflater().inflate(LayoutRes.item_album, null);
        sectionView.measure(dw, dh);
        return sectionView.getMeasuredHeight() + customHeaderHeight;
    }


    /**
     * Row for a single album, created for view type 1, which is used for every entry where
     * isGroup() is false.
     */
    private class AlbumViewHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemStateCallback {

        ImageView coverImage;
        TextView nameText;
        ColorImageView checkBox;
        TextView countText;
        ImageView privateIcon;
        ImageView pinIcon;
        ColorImageView pinBadge;
        /**
         * Set by bind and read by every click and state method, so it holds the entity of the
         * row's latest full bind.
         */
        GroupEntity group;
        ImageView dragHandle;

        AlbumViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(IdRes.album_cover);
            pinIcon = view.findViewById(IdRes.pin_icon);
            pinBadge = view.findViewById(IdRes.pin_badge);
            privateIcon = view.findViewById(IdRes.private_icon);
            checkBox = view.findViewById(IdRes.check_box);
            checkBox.setBackgroundView(view.findViewById(IdRes.check_background));
            nameText = view.findViewById(IdRes.name_text);
            countText = view.findViewById(IdRes.count_text);
            dragHandle = view.findViewById(IdRes.drag_handle);
            dragHandle.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onDragFinished() {
            // Tells other components through EventBus that the group order changed, once the drag
            // ends rather than on each move.
            EventBus.getDefault().post(new GroupChangedEvent());
        }

        @Override
        public void onDragStarted() {
        }

        @Override
        public void onClick(View view) {
            // Mode 2 rows only show a toast, whether or not select mode is on.
            if (mode == 2) {
                ToastUtils.showToast(activity, StringIds2.album_not_selectable);
                return;
            }

            if (!selectionManager.isSelectMode()) {
                // Outside select mode a tap opens a screen: the video and location entries are
                // recognised by their special album ids, and any other album opens its image list.
                if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    VideoAlbumActivity.start(activity);
                } else if (group.getAlbumId() == GroupEntity.LOCATION_ID) {
                    AddressAlbumActivity.start(activity);
                } else {
                    AlbumImageActivity.start(activity, group);
                }
                return;
            }
            // In select mode a tap scrolls the row into view and flips its check using the box's
            // current state. All rows are then refreshed, because the selection count may change
            // other rows.
            if (recyclerView != null && getAdapterPosition() >= 0)
                recyclerView.smoothScrollToPosition(getAdapterPosition());
            boolean checked = !checkBox.isSelected();
            selectionManager.setSelected(group, checked);
            refreshCheckState();
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true even when nothing happens keeps the long press from also being
            // handled as a click.
            if (mode != 0) {
                return true;
            }
            // 开启拖动
            if (itemTouchHelper != null) {
                // A drag is not started while the item animator is running, for example during the
                // "check" refresh.
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
            }
            // The first long press enters select mode with this album already checked. The scroll
            // waits 500 ms, likely so the refresh can finish first.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(group, true);
                refreshCheckState();
                int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> scrollTo(position), 500);
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // On the drag handle, ACTION_DOWN starts a drag straight away unless the fast-scroll
            // thumb is pressed. The down event is always consumed, so the handle never passes it
            // on as a click.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 开启拖动
                if (!recyclerView.isThumbPress()) {
                    if (!recyclerView.getItemAnimator().isRunning()) {
                        itemTouchHelper.startDrag(this);
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Full bind: starts loading the cover, sets the formatted count and the name, stores the
         * entity, then applies selection state.
         */
        public void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, coverImage);
            String heads = activity.getString(StringIds2.album_count_format, group.getCount());
            countText.setText(heads);

            nameText.setText(group.getBucketName());
            this.group = group;
            updateState();
        }

        void updateState() {
            // The drag handle appears only in select mode when mode is 0, the only mode that
            // reorders.
            dragHandle.setVisibility(selectionManager.isSelectMode() && mode == 0 ? View.VISIBLE : View.GONE);
            if (mode == 2) {
                itemView.setAlpha(0.4f);
            }
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);

            // Shows the private icon only when AppFlags.animateEnabled is set, the album is not a
            // system album, and its path is on secondary storage.
            int isPrivateAlbum = AppFlags.animateEnabled && !AlbumHelper.isSystemAlbum(group) && common.StorageUtils.isSecondaryStorage(activity, group.getPath()) ? 1 : 0;
            privateIcon.setVisibility(isPrivateAlbum == 1 ? View.VISIBLE : View.GONE);

            // Outside select mode the check box is hidden and its selected flag is left unchanged.
            if (selectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.isSelected(group);
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Row for an album group, created for view type 5. Unlike AlbumViewHolder, it adds a disabled
     * state and routes taps to the hosting activity.
     */
    private class GroupViewHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemStateCallback {
        GroupCoverView coverView;
        ColorImageView checkBox;
        TextView nameText;
        GroupEntity group;
        ImageView dragHandle;
        /**
         * Recomputed on every full bind. A "check" refresh calls only updateState and keeps the
         * value from the last bind.
         */
        boolean disabled;
        ImageView pinIcon;
        ColorImageView pinBadge;

        GroupViewHolder(View view) {
            super(view);
            coverView = view.findViewById(IdRes.group_cover);
            pinIcon = view.findViewById(IdRes.pin_icon);
            pinBadge = view.findViewById(IdRes.pin_badge);
            checkBox = view.findViewById(IdRes.check_box);
            checkBox.setBackgroundView(view.findViewById(IdRes.check_background));
            nameText = view.findViewById(IdRes.name_text);
            dragHandle = view.findViewById(IdRes.drag_handle);
            dragHandle.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onDragFinished() {
            EventBus.getDefault().post(new GroupChangedEvent());
        }

        @Override
        public void onDragStarted() {
        }

        @Override
        public void onClick(View view) {
            if (disabled) {
                // Disabled rows explain themselves with a toast, and the message depends on
                // whether mode is 1.
                ToastUtils.showToast(activity, mode == 1 ? StringIds2.group_not_selectable : StringIds2.album_not_selectable);
                return;
            }

            // In mode 1 a tap always navigates, even in select mode. Navigation goes to enterGroup
            // or switchDirectory, depending on which activity type hosts the list; any other host
            // does nothing.
            if (!selectionManager.isSelectMode() || mode == 1) {
                if (activity instanceof GroupListActivity) {
                    ((GroupListActivity) activity).enterGroup(group);
                } else if (activity instanceof GroupOperationActivity) {
                    ((GroupOperationActivity) activity).switchDirectory(group);
                }
            } else {
                if (recyclerView != null && getAdapterPosition() >= 0)
                    recyclerView.smoothScrollToPosition(getAdapterPosition());
                boolean checked = !checkBox.isSelected();
                selectionManager.setSelected(group, checked);
                refreshCheckState();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Unlike albums, a group long press never starts a drag; dragging a group is only
            // possible from its handle.
            if (disabled || mode != 0) {
                return true;
            }
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(group, true);
                refreshCheckState();
                int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> scrollTo(position), 500);
                }
            }
            return true;
        }


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 开启拖动
                if (!recyclerView.isThumbPress()) {
                    if (!recyclerView.getItemAnimator().isRunning()) {
                        itemTouchHelper.startDrag(this);
                    }
                }
                return true;
            }
            return false;
        }

        public void bind(GroupEntity group) {
            this.group = group;
            // Must be set before updateState, which reads disabled to choose the row alpha.
            disabled = isDisabled();
            coverView.bindCovers(activity, group.getCoverAlbumList());
            updateState();
            nameText.setText(group.getBucketName());
        }

        boolean isDisabled() {
            // Disabled when mode is 1 and the group is empty, or, in any mode, when
            // AlbumHelper.containsGroupId finds the group in allGroups.
            return mode == 1 && group.getCount() == 0
                    || AlbumHelper.containsGroupId(allGroups, group);
        }

        void updateState() {
            // Pinned groups show a dimmed drag handle.
            dragHandle.setAlpha(group.isPin() ? 0.4f : 1.0f);
            dragHandle.setVisibility(selectionManager.isSelectMode() && mode == 0 ? View.VISIBLE : View.GONE);
            if (disabled) {
                itemView.setAlpha(0.4f);
            } else {
                itemView.setAlpha(1f);
            }
            // In mode 1 the check box is drawn at 0.4 alpha. Nothing here sets it back to full.
            if (mode == 1) {
                checkBox.setAlpha(0.4f);
            }
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            if (selectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.isSelected(group);
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a move the same entity gets a different id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        GroupEntity group = groups.get(position);
        // Type 5 selects the group layout and 1 the album layout; onCreateItemHolder must use the
        // same numbers.
        return group.isGroup() ? 5 : 1;
    }

    @Override
    public int getDataCount() {
        return groups.size();
    }

    @Override
    public void onBindItemHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        // An empty or null payload list means a full bind; any payload, as from refreshCheckState,
        // only refreshes the selection visuals.
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                albumViewHolder.bind(groups.get(position));
            } else { // 更新选择状态
                albumViewHolder.updateState();
            }
        }

        if (holder instanceof GroupViewHolder) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                groupViewHolder.bind(groups.get(position));
            } else { // 更新选择状态
                groupViewHolder.updateState();
            }
        }
    }

    @Override
    public void onViewRecycled(BaseGalleryViewHolder holder) {
        // Stops a pending cover load so that, once the view is reused, the old image cannot appear
        // in it. Group holders are not handled here.
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            ImageLoader.cancelImage(activity, albumViewHolder.coverImage);
        }
    }

    @Override
    public BaseGalleryViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 5) {
            return new GroupViewHolder(activity.getLayoutInflater().inflate(LayoutRes.item_group, parent, false));
        }
        return new AlbumViewHolder(activity.getLayoutInflater().inflate(LayoutRes.item_album, parent, false));
    }

    /**
     * Negative positions and pinned rows cannot be selected; a position at or past the end is not
     * checked here.
     */
    public boolean canSelect(int position) {
        if (position < 0) {
            return false;
        }
        GroupEntity group = groups.get(position);
        return !group.isPin();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach it, then redraws everything.
     */
    public void setGroups(List<GroupEntity> list) {
        this.groups.clear();
        this.groups.addAll(list);
        notifyDataSetChanged();
    }

    public void setAllGroups(List<GroupEntity> list) {
        this.allGroups = list;
    }

}
