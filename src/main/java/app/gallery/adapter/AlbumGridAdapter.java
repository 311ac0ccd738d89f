/*
 * Shows a list of GroupEntity albums as grid cards, with BaseGalleryAdapter calling
 * getDataItemCount, onCreateItemHolder and onBindItemHolder. A full bind fills in the cover, name
 * and count, then updateState draws the pin icon and checkbox from the SelectionManager2 shared
 * with the caller. A tap opens AlbumImageActivity, or toggles the album's selection while select
 * mode is on. A long press turns select mode on and selects that album. Each selection change
 * re-notifies every item with a "check" payload, so bound holders refresh only their state instead
 * of rebinding.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppFlags;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格适配器
 * 用于显示相册的网格视图，每个相册显示为一个卡片
 * 包含封面图片、相册名称、图片数量等信息
 */
public class AlbumGridAdapter extends BaseGalleryAdapter {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final RecyclerView recyclerView;
    private final SelectionManager2 selectionManager;
    /**
     * Stays null until setItems is called; getDataItemCount and getItems treat null as an empty
     * list.
     */
    private List<GroupEntity> items;

    public AlbumGridAdapter(BaseActivity activity, RecyclerView recyclerView, SelectionManager2 selectionManager) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
    }

    @Override
    public void onViewRecycled(BaseGalleryViewHolder holder) {
        // Cancels any cover load still aimed at this holder's image view before the view is reused
        // for another album.
        if (holder instanceof AlbumGridHolder) {
            AlbumGridHolder gridHolder = (AlbumGridHolder) holder;
            ImageLoader.cancelImage(activity, gridHolder.coverImage);
        }
    }

    /** Public here: VideoAlbumPage shows the count. */
    @Override
    public int getDataCount() {
        return super.getDataCount();
    }

    public void setItems(List<GroupEntity> items) {
        // Keeps the caller's list itself rather than a copy, then redraws everything.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getDataItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindItemHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        AlbumGridHolder gridHolder = (AlbumGridHolder) holder;
        // A non-empty payload, such as the "check" sent by notifyCheckChanged, only refreshes the
        // checkbox and pin state and leaves the cover and text alone.
        if (payloads == null || payloads.isEmpty()) {
            gridHolder.bind(items.get(position));
        } else {
            gridHolder.updateState();
        }
    }

    @Override
    public BaseGalleryViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the root's layout params from the
        // item layout are applied.
        return new AlbumGridHolder(inflater.inflate(StringIds.item_album, parent, false));
    }

    /**
     * 相册网格ViewHolder
     * 用于显示相册的网格视图，包含封面、名称、数量等信息
     */
    private class AlbumGridHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView coverImage;
        ImageView pinIcon;
        ColorImageView checkBox;
        TextView nameText, countText;
        GroupEntity group;

        AlbumGridHolder(View view) {
            super(view);
            coverImage = view.findViewById(IdRes.album_cover);
            checkBox = view.findViewById(IdRes.album_check);
            checkBox.setBackgroundView(view.findViewById(IdRes.album_check_bg));
            pinIcon = view.findViewById(IdRes.album_mark);
            nameText = view.findViewById(IdRes.album_name);
            countText = view.findViewById(IdRes.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onClick(View v) {
            coverImage.playClickAnimation();
            if (!selectionManager.isSelectMode()) {
                // 普通相册，跳转到图片列表
                AlbumImageActivity.startWithType(activity, group, AppFlags.repeatMode);
                return;
            }
            // getAdapterPosition can be negative while a layout is pending, so scrolling is
            // skipped in that case.
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
            // The new state is the inverse of what the checkbox shows, and updateState set that
            // from selectionManager.
            boolean state = !checkBox.isSelected();
            selectionManager.setSelected(group, state);
            notifyCheckChanged();
        }

        @Override
        public boolean onLongClick(View v) {
            coverImage.playClickAnimation();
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
            if (recyclerView != null && position >= 0) {
                // Scrolls 500 ms later to the position captured now, even if items have moved in
                // the meantime.
                recyclerView.postDelayed(() -> {
                    scrollTo(position);
                }, 500);
            }
            return true;
        }

        public void bind(GroupEntity entity) {
            ImageLoader.loadAlbumCover(activity, entity, coverImage);
            countText.setText(activity.getString(StringIds2.album_count_format, entity.getCount()));
            nameText.setText(entity.getBucketName());
            // group must be set before updateState, which reads it.
            this.group = entity;
            updateState();
        }

        void updateState() {
            // The icon shows only when all three hold: AppFlags.animateEnabled is set, the album
            // is not a system album, and FileUtils reports its path as external storage.
            boolean isLocked = AppFlags.animateEnabled && !AlbumHelper.isSystemAlbum(group) && FileUtils.isExternalStoragePath(activity, group.getPath());
            pinIcon.setVisibility(isLocked ? View.VISIBLE : View.GONE);
            if (selectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean state = selectionManager.isSelected(group);
                checkBox.setSelected(state);
                // The item view's selected state follows the checkbox while select mode is on.
                itemView.setSelected(state);
            } else {
                checkBox.setVisibility(View.GONE);
                itemView.setSelected(false);
            }
        }
    }

    public List<GroupEntity> getItems() {
        // Returns the stored list itself, or a new empty list when none is set.
        return items == null ? new ArrayList<>() : items;
    }

    public int countVisible() {
        int count = 0;
        // Counts entries on a copy of the list, then subtracts those whose album id is FAVORITE_ID
        // or DIVIDE_ID: for example, 5 items including one favorite and one divider gives 3.
        List<GroupEntity> backupItems = new ArrayList<>(getItems());
        for (GroupEntity item : backupItems) {
            if (isHiddenAlbum(item.getAlbumId())) {
                count++;
            }
        }
        return backupItems.size() - count;
    }

    boolean isHiddenAlbum(int albumId) {
        return albumId == GroupEntity.FAVORITE_ID || albumId == GroupEntity.DIVIDE_ID;
    }

    public void notifyCheckChanged() {
        this.notifyItemRangeChanged(0, this.getItemCount(), "check");
    }

}
