/*
 * Shows albums and album groups in one RecyclerView. Entries whose isGroup() is true get a
 * GroupHolder (view type 5); all others get an AlbumCardHolder (view type 1). setItems copies
 * entries into the adapter's own list. During a drag, ItemTouchHelper reorders that list through
 * onItemMove, which also saves the order to ImageDatabase and sets the album sort type to 4. The
 * final mode field decides behaviour: in mode 0 a long press starts dragging and selection, mode 2
 * dims album cards and blocks taps on them, and mode 1 disables empty groups and keeps group taps
 * as navigation. Selection lives in the shared SelectionManager2, and changes are redrawn with a
 * "check" payload.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ImageDatabase;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.ItemStateCallback;
import com.prisario.gallery.view.recyclerview.fastscroll.FastScrollSectionProvider;
import com.prisario.gallery.view.square.RoundImageView;

import util.FileUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册列表适配器
 */
public class GroupListAdapter2 extends BaseGalleryAdapter implements ItemDragListener, FastScrollSectionProvider {
    /**
     * The adapter owns this list, and setItems copies into it, so drag reordering never changes
     * the caller's list.
     */
    private final List<GroupEntity> items = new ArrayList<>();
    /**
     * Read only by GroupHolder.computeDisabled. It stays unset until setSourceGroups is called.
     */
    private List<GroupEntity> sourceGroups; // 源相册列表
    private final ItemTouchHelper touchHelper;
    private final BaseActivity activity;
    /**
     * Compared against 0, 1 and 2 in the holders; since it is final, every holder of one adapter
     * sees the same value.
     */
    private final int mode;
    private final RecyclerView recyclerView;
    private final SelectionManager2 selectionManager;

    public GroupListAdapter2(BaseActivity activity, ItemTouchHelper itemTouchHelper, RecyclerView itemList, SelectionManager2 selectionManager, int mode) {
        this.activity = activity;
        this.touchHelper = itemTouchHelper;
        this.recyclerView = itemList;
        this.selectionManager = selectionManager;
        this.mode = mode;
    }

    public boolean isValidPosition(int position) {
        // Accepts 0 through getItemCount() - 1.
        return position < getItemCount() && position > -1;
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Moves one entry by swapping it with its neighbour step by step. From 1 to 3 in
        // [A,B,C,D], swap(1,2) gives [A,C,B,D] and swap(2,3) gives [A,C,D,B], so B ends at 3 and C
        // and D each shift down one. Equal positions change nothing.
        if (fromPosition < toPosition) {
            // 向后移动
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            // 向前移动
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
    }

    public List<GroupEntity> getItems() {
        return items;
    }

    public void notifyCheckChanged() {
        this.notifyItemRangeChanged(0, this.getItemCount(), "check");
    }

    @Override
    public void onViewRecycled(BaseGalleryViewHolder holder) {
        if (holder instanceof AlbumCardHolder) {
            AlbumCardHolder cardHolder = (AlbumCardHolder) holder;
            ImageLoader.cancelImage(activity, cardHolder.coverView);
        }
    }

    public void setItems(List<GroupEntity> items) {
        // Clears and refills the owned list instead of replacing it, so the final field keeps
        // pointing at the same list.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setSourceGroups(List<GroupEntity> sourceGroups) {
        this.sourceGroups = sourceGroups;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions must be in range. Each accepted move saves the full current order at
        // once, so a drag that crosses several rows saves once per step.
        if (isValidPosition(fromPosition) && isValidPosition(toPosition)) {
            moveItem(fromPosition, toPosition);
            ImageDatabase.getInstance().saveAlbumSort(items);
            AppPreferences.getInstance().setAlbumSortType(4);
        }
    }

    @Override
    public int getSectionHeight(RecyclerView recyclerView, int position) {
        // Inflates a new item_album view with no parent and measures it with both dimensions
        // unspecified, which gives its natural height. The result adds one column's width, for
        // example a 1080-pixel-wide list with 3 columns and a measured height of 120 gives 360 +
        // 120 = 480.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View corner = activity.getLayoutInflater().inflate(StringIds.item_album, null);
        corner.measure(widthSpec, heightSpec);
        return recyclerView.getWidth() / GridConfig.getInstance().getColumnCount() + corner.getMeasuredHeight();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The value 5 must match the check in onCreateItemHolder that picks the group layout.
        if (items.get(position).isGroup()) {
            return 5;
        }
        return 1;
    }

    @Override
    public int getDataItemCount() {
        return items.size();
    }

    @Override
    public void onBindItemHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        // Dispatches on holder class. A non-empty payload only refreshes selection and pin state,
        // while an empty one rebinds the entry at this position.
        if (holder instanceof AlbumCardHolder) {
            AlbumCardHolder cardHolder = (AlbumCardHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                cardHolder.bind(items.get(position));
            } else {
                cardHolder.updateState();
            }
        }
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                groupHolder.bind(items.get(position));
            } else {
                groupHolder.updateState();
            }
        }

    }

    @Override
    public BaseGalleryViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 5) {
            return new GroupHolder(activity.getLayoutInflater().inflate(StringIds.item_group, parent, false));
        }
        return new AlbumCardHolder(activity.getLayoutInflater().inflate(StringIds.item_album, parent, false));
    }

    public boolean isItemDraggable(int position) {
        // Negative positions and pinned entries cannot be dragged.
        if (position < 0) return false;
        return !items.get(position).isPin();
    }


    /**
     * 相册卡片ViewHolder
     * 用于显示单个相册的封面、名称、数量等信息
     */
    private class AlbumCardHolder extends BaseGalleryViewHolder implements View.OnClickListener,
            View.OnLongClickListener, ItemStateCallback {
        RoundImageView coverView;
        ImageView pinIcon, lockIcon;
        ColorImageView pinBadge, checkBox;
        TextView nameText, countText;
        GroupEntity group;

        AlbumCardHolder(View view) {
            super(view);
            coverView = view.findViewById(IdRes.album_cover);
            pinIcon = view.findViewById(IdRes.album_pin);
            pinBadge = view.findViewById(IdRes.album_pin_badge);
            lockIcon = view.findViewById(IdRes.album_mark);
            checkBox = view.findViewById(IdRes.album_check);
            checkBox.setBackgroundView(view.findViewById(IdRes.album_check_bg));
            nameText = view.findViewById(IdRes.album_name);
            countText = view.findViewById(IdRes.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onItemClear() {
            // Posts a GroupChangedEvent on the default EventBus for other listeners to react to.
            EventBus.getDefault().post(new GroupChangedEvent());
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onClick(View v) {
            coverView.playClickAnimation();
            // In mode 2, tapping an album card only shows a tip, even in select mode.
            if (mode == 2) {
                ToastUtils.show(activity, StringIds2.item_disabled_tip);
                return;
            }
            if (!selectionManager.isSelectMode()) {
                // 非选择模式，进入相册查看图片
                if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    // 视频类型，打开视频相册页面
                    VideoAlbumActivity.start(activity);
                } else if (group.getAlbumId() == GroupEntity.LOCATION_ID) {
                    // 地址类型，打开地址相册页面
                    AddressAlbumActivity.start(activity);
                } else {
                    // 普通相册，跳转到图片列表
                    AlbumImageActivity.start(activity, group);
                }
                return;
            }
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
            boolean state = !checkBox.isSelected();
            selectionManager.setSelected(group, state);
            notifyCheckChanged();
        }

        @Override
        public boolean onLongClick(View v) {
            coverView.playClickAnimation();
            // Outside mode 0 a long press plays the animation and does nothing else, but still
            // reports the event as handled.
            if (mode != 0) {
                return true;
            }
            // Dragging starts only while no item animation is running. It starts even when select
            // mode is already on; only the first long press enters select mode.
            if (touchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }
            if (selectionManager.isSelectMode()) {
                return true;
            }
            selectionManager.setSelectMode(true);
            selectionManager.setSelected(group, true);
            notifyCheckChanged();
            int position = getAdapterPosition();
            if (position >= 0) {
                // Scrolls 500 ms later to the position captured at the long press.
                recyclerView.postDelayed(() -> scrollTo(position), 500L);
            }
            return true;
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, coverView);
            countText.setText(activity.getString(StringIds2.album_count_format, group.getCount()));
            nameText.setText(group.getBucketName());
            // group must be set before updateState, which reads it.
            this.group = group;
            updateState();
        }

        void updateState() {
            if (mode == 2) {
                // Only mode 2 dims album cards. Because mode is final, a holder never needs its
                // alpha set back.
                itemView.setAlpha(0.4f);
            }
            // The pin icon and badge share one visibility taken from the album's pin flag.
            int pinVisibility = group.isPin() ? View.VISIBLE : View.GONE;
            pinIcon.setVisibility(pinVisibility);
            pinBadge.setVisibility(pinVisibility);
            // The lock icon needs all three: AppFlags.animateEnabled set, a non-system album, and
            // a path FileUtils reports as external.
            boolean isLocked = AppFlags.animateEnabled && !AlbumHelper.isSystemAlbum(group) && FileUtils.isExternalPath(group.getPath());
            lockIcon.setVisibility(isLocked ? View.VISIBLE : View.GONE);
            if (selectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean state = selectionManager.isSelected(group);
                checkBox.setSelected(state);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 相册组ViewHolder
     * 用于显示相册组（包含多个子相册的组）的信息
     * 支持封面预览、状态管理等功能
     */
    private class GroupHolder extends BaseGalleryViewHolder implements View.OnClickListener,
            View.OnLongClickListener, ItemStateCallback {
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBadge, checkBox;
        TextView nameText;
        GroupEntity group;
        /**
         * Set on each bind by computeDisabled. It blocks taps and long presses and dims the row.
         */
        boolean disabled;

        GroupHolder(View view) {
            super(view);
            coverView = view.findViewById(IdRes.group_cover);
            pinIcon = view.findViewById(IdRes.album_pin);
            pinBadge = view.findViewById(IdRes.album_pin_badge);
            checkBox = view.findViewById(IdRes.album_check);
            checkBox.setBackgroundView(view.findViewById(IdRes.album_check_bg));
            nameText = view.findViewById(IdRes.album_name);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onItemClear() {
            EventBus.getDefault().post(new GroupChangedEvent());
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onClick(View v) {
            // The cover animation restarts on every tap, including taps on disabled groups.
            coverView.restartAnimation();
            // 检查是否为禁用状态
            if (disabled) {
                // Mode 1 shows the unavailable tip, and every other mode shows the disabled tip.
                ToastUtils.show(activity, mode == 1 ? StringIds2.item_unavailable_tip : StringIds2.item_disabled_tip);
                return;
            }
            
            // 检查是否处于选择模式（批量操作模式）
            if (selectionManager.isSelectMode() && mode != 1) {
                int position = getAdapterPosition();
                // 滚动RecyclerView到当前项
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                // 选中或取消选中当前项
                boolean selected = !checkBox.isSelected();
                selectionManager.setSelected(group, selected);
                notifyCheckChanged(); // 通知适配器刷新选中状态显示
            } else {
                // 普通模式下直接进入相册
                if (activity instanceof GroupListActivity) {
                    ((GroupListActivity) activity).enterGroup(group);
                } else if (activity instanceof GroupOperationActivity) {
                    ((GroupOperationActivity) activity).switchDirectory(group);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Disabled groups and any mode other than 0 return before the animation, so such a
            // long press has no visible effect.
            if (disabled || mode != 0) {
                return true;
            }
            coverView.restartAnimation();
            // 开启触摸拖拽功能（用于相册排序）
            if (touchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }

            // 进入选择模式（批量操作模式）
            // 如果已经在选择模式，不再处理长按
            if (selectionManager.isSelectMode()) {
                return true;
            }
            // 开启选择模式
            selectionManager.setSelectMode(true);
            // 选中当前相册
            selectionManager.setSelected(group, true);
            // 通知适配器刷新选中状态显示
            notifyCheckChanged();
            // 滚动到当前项
            int position = getAdapterPosition();
            if (position >= 0) {
                recyclerView.postDelayed(() -> {
                    scrollTo(position);
                }, 500);
            }
            return true;
        }

        public void bind(GroupEntity entity) {
            this.group = entity;
            // disabled is computed before updateState, which uses it to set the alpha.
            this.disabled = computeDisabled();
            this.coverView.bindCovers(activity, group.getCoverAlbumList());
            updateState();
            this.nameText.setText(this.group.getBucketName());
        }

        boolean computeDisabled() {
            // 检查相册是否在源列表中
            return (mode == 1 && group.getCount() == 0)
                    || AlbumHelper.containsGroupId(sourceGroups, group);
        }

        void updateState() {
            // Alpha is set both ways here because one holder can be rebound from a disabled group
            // to an enabled one.
            if (disabled) {
                itemView.setAlpha(0.4f);
            } else {
                itemView.setAlpha(1.0f);
            }
            if (mode == 1) {
                // Mode 1 always dims the checkbox, whatever the selection state is.
                checkBox.setAlpha(0.4f);
            }
            int pinVisibility = group.isPin() ? View.VISIBLE : View.GONE;
            pinIcon.setVisibility(pinVisibility);
            pinBadge.setVisibility(pinVisibility);
            // 检查是否在选择模式下
            if (selectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean state = selectionManager.isSelected(group);
                checkBox.setSelected(state);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}
