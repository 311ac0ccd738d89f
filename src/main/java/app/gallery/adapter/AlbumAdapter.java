/*
 * RecyclerView adapter for a list mixing album tiles with section header rows. A row whose album
 * id equals GroupEntity.EXTRA_ID is a header (view type 1); every other row is an album tile (type
 * 2). All tiles share one SelectionManager2: outside select mode a tap opens the album, inside it
 * a tap toggles selection, and a long press enters select mode. Header rows are left out of
 * selection through getVisibleGroups. Both bind methods check the holder class, so each binds only
 * its own kind of row.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppFlags;
import app.gallery.ui.TextFormats;
import app.image.ImageLoader;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import app.gallery.adapter.GalleryLayouts;
import app.res.IdRes;

import java.util.ArrayList;
import java.util.List;

import util.FileUtils;

public class AlbumAdapter extends BaseImageAdapter<RecyclerView.ViewHolder> {

    private final BaseGalleryActivity activity;
    private final SelectionManager2 selector;
    /**
     * Replaced by reference in setGroups, so the caller's list is the one read by getItemCount and
     * binding.
     */
    private List<GroupEntity> groupList = new ArrayList<>();
    private int sortMode;

    public AlbumAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selector = new SelectionManager2();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int type) {
        return new AlbumAdapter.HeaderViewHolder(activity.getLayoutInflater().inflate(GalleryLayouts.itemAlbumHeader, parent, false));
    }

    /**
     * Always turns select mode on; the flag only picks select-all versus clear, so false means
     * select mode with nothing selected, not leaving it.
     */
    public void setSelectMode(boolean b) {
        if (!selector.isSelectMode()) {
            selector.setSelectMode(true);
        }
        if (!b) {
            selector.clearSelection();
        } else {
            selector.selectAll(getVisibleGroups());
        }
        refreshChecked();
    }

    public List<GroupEntity> getVisibleGroups() {
        List<GroupEntity> groups = new ArrayList<>();
        // Iterates over a copy of the list, since groupList is the caller's own list.
        List<GroupEntity> snapshot = new ArrayList<>(this.groupList);
        for (GroupEntity item : snapshot) {
            // album id 99 marks a section header row
            if (item.getAlbumId() != GroupEntity.EXTRA_ID) {
                groups.add(item);
            }
        }
        return groups;
    }

    public SelectionManager2 getSelector() {
        return selector;
    }

    public void setGroups(List<GroupEntity> groups) {
        groupList = groups;
        // In select mode the selection is reconciled with the new non-header groups before the
        // redraw.
        if (selector.isSelectMode()) {
            selector.refresh(getVisibleGroups());
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        selector.setSelectMode(true);
        refreshChecked();
    }

    public void exitSelectMode() {
        selector.setSelectMode(false);
        refreshChecked();
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int position) {
        // Estimate for this branch: a square cover one span wide plus the album item's
        // unconstrained height; for a width of 1080, 3 spans and a measured 120, this gives 360 +
        // 120 = 480.
        if (!isImageViewType(position)) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View itemView = activity.getLayoutInflater().inflate(GalleryLayouts.itemAlbum, null);
            itemView.measure(widthSpec, heightSpec);
            return recyclerView.getWidth() / GridConfig.getInstance().getSpanCount() + itemView.getMeasuredHeight();
        }
        int itemHeight = 0;
        // Adds the first visible child's top and bottom decoration; this stays 0 when nothing is
        // laid out or there is no layout manager.
        if (recyclerView.getChildCount() > 0) {
            View firstChild = recyclerView.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (firstChild != null && layoutManager != null) {
                itemHeight = layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
            }
        }
        // The inflated header has not been laid out, so it is measured here to get its natural
        // height.
        View headerView = activity.getLayoutInflater().inflate(GalleryLayouts.itemAlbumHeader, null);
        headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return headerView.getMeasuredHeight() + itemHeight;
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered or an item is inserted.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return groupList.get(position).getAlbumId() == GroupEntity.EXTRA_ID ? 1 : 2;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels a pending cover load so it cannot land in a tile reused for another album.
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            ImageLoader.cancelImage(activity, viewHolder.cover);
        }
    }

    @Override
    public void bindImage(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            // A bind with a payload only refreshes pin, badge and check state, without reloading
            // the cover or texts.
            if (payloads == null || payloads.isEmpty()) {
                viewHolder.bind(groupList.get(position));
            } else {
                viewHolder.refreshState();
            }
        }
    }

    @Override
    public void bindImageItem(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof AlbumAdapter.HeaderViewHolder) {
            AlbumAdapter.HeaderViewHolder viewHolder = (AlbumAdapter.HeaderViewHolder) holder;
            // Header rows ignore payload binds; only a full bind sets their title.
            if (payloads == null || payloads.isEmpty()) {
                viewHolder.bind(groupList.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int type) {
        return new AlbumViewHolder(activity.getLayoutInflater().inflate(GalleryLayouts.itemAlbum, parent, false));
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.albumHeaderTitle);
        }

        void bind(GroupEntity group) {
            nameView.setText(group.getBucketName());
        }

    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        GroupEntity group;
        ClickAnimImageView cover;
        ImageView pinImage;
        ColorImageView pinColor;
        ColorImageView checkView;
        ImageView badge;
        TextView nameView;
        TextView countView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(IdRes.albumCover);
            pinImage = itemView.findViewById(IdRes.albumPin);
            pinColor = itemView.findViewById(IdRes.albumPinColor);
            checkView = itemView.findViewById(IdRes.albumCheck);
            checkView.setBackgroundView(itemView.findViewById(IdRes.albumCheckBackground));
            badge = itemView.findViewById(IdRes.albumBadge);
            nameView = itemView.findViewById(IdRes.albumName);
            countView = itemView.findViewById(IdRes.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            cover.playClickAnim();
            // Outside select mode, the tap opens the album with the current sortMode; inside it,
            // the tap toggles selection.
            if (!selector.isSelectMode()) {
                AlbumImageActivity.startWithType(activity, group, sortMode);
            } else {
                // The check view's selected state serves as the current selection, which
                // refreshState keeps in step with the selector.
                boolean selected = !checkView.isSelected();
                selector.setItemSelected(group, selected);
                refreshChecked();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            cover.playClickAnim();
            // Inside select mode a long press only animates. Returning true consumes the event so
            // no click follows.
            if (!selector.isSelectMode()) {
                selector.setSelectMode(true);
                selector.setItemSelected(group, true);
                refreshChecked();
            }
            return true;
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, cover);
            countView.setText(TextFormats.formatCount(group.getCount()));
            nameView.setText(group.getBucketName());
            // Must precede refreshState, which reads this.group.
            this.group = group;
            refreshState();
        }

        void refreshState() {
            pinImage.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinColor.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // The badge shows only when the animation flag is on, the album is not a system album,
            // and its path is non-empty and exists on disk; any one failing hides it.
            boolean visible = !AppFlags.animateEnabled || AlbumHelper.isSystemAlbum(group) || TextUtils.isEmpty(group.getPath()) || !FileUtils.exists(group.getPath()) ? false : true;
            badge.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The check mark is visible only in select mode, and its state comes from the
            // selector.
            if (selector.isSelectMode()) {
                boolean selected = selector.isItemSelected(group);
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(selected);
                return;
            }
            checkView.setVisibility(View.GONE);
        }

    }

}
