/*
 * Adapter for the image-picker's album list. Each row loads the album cover and shows the album's
 * name and count, plus a badge under certain conditions. Tapping a row opens PickImageActivity for
 * that album. Data arrives through setGroups or the untyped setData, and a null list counts as
 * zero rows.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.album.AlbumHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.TextFormats;
import app.image.ImageLoader;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import app.gallery.adapter.GalleryLayouts;
import app.res.IdRes;

import java.util.List;

import util.FileUtils;

public class GroupListAdapter extends BaseGalleryAdapter {

    private final BaseActivity activity;
    /**
     * Null until setGroups is called; getDataCount treats null as zero rows.
     */
    private List<GroupEntity> groups;

    public GroupListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getDataCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void bindHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        // Rows of view type 0 are not bound here. Any other type is cast to GroupViewHolder, which
        // matches createHolder, since that always builds one.
        if (holder.getItemViewType() != 0) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                viewHolder.bind(groups.get(position));
            }
        }
    }

    @Override
    public BaseGalleryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes of the row's root are not applied
        // against the list.
        return new GroupViewHolder(activity.getLayoutInflater().inflate(GalleryLayouts.itemPickGroup, null));
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private class GroupViewHolder extends BaseGalleryViewHolder implements View.OnClickListener {

        ClickAnimImageView cover;
        ImageView badge;
        TextView nameView;
        TextView countView;

        GroupEntity group;

        GroupViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(IdRes.albumCover);
            badge = itemView.findViewById(IdRes.albumBadge);
            nameView = itemView.findViewById(IdRes.albumName);
            countView = itemView.findViewById(IdRes.albumCount);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            cover.playClickAnim();
            PickImageActivity.start(activity, group);
        }

        void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, cover);
            // Hidden when the animation flag is off, the album is a system album, or its path does
            // not exist. Unlike AlbumAdapter, this check has no separate test for an empty path.
            int visibility = !AppFlags.animateEnabled || AlbumHelper.isSystemAlbum(group) || !FileUtils.exists(group.getPath()) ? View.GONE : View.VISIBLE;
            badge.setVisibility(visibility);
            countView.setText(TextFormats.formatCount(group.getCount()));
            nameView.setText(group.getBucketName());
            this.group = group;
        }

    }

    @SuppressWarnings("unchecked")
    public void setData(List groups) {
        setGroups((List<GroupEntity>) groups);
    }
}
