/*
 * Adapter that shows album covers, each sized to a fraction of the screen width, with the album's
 * bucket name under it; a tap opens that album's image screen. The album list is replaced as a
 * whole through setGroups or setData, and both trigger a full refresh. Each bind resizes the item
 * and, unless payloads are present, loads the cover and name through the holder.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.GridConfig;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import util.ScreenUtils;

import java.util.List;

public class GroupAdapter2 extends BaseGalleryAdapter {

    private final BaseGalleryActivity activity;
    private List<GroupEntity> groups;
    public GroupAdapter2(BaseGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so an album's id changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, so the adapter can be attached before setGroups is called.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void bindItem(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        AlbumGroupHolder albumHolder = (AlbumGroupHolder) holder;
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) albumHolder.container.getLayoutParams();
        // The width is recomputed on every bind, including payload binds, so a rotation or span
        // change takes effect as items rebind.
        int spanCount = GridConfig.getInstance().getSpanCount();
        // leaves part of the next item visible so the row reads as scrollable
        float spanWidth = spanCount + (ScreenUtils.isLandscape(activity) ? 1.5f : 0.5f);
        // Example: span count 3 in portrait gives 3.5, so a 1080-pixel-wide screen gives items 308
        // pixels wide after truncation.
        lp.width =(int) (ScreenUtils.getScreenWidth(activity) / (spanWidth));
        // Only full binds load the cover and the name; a payload bind only resizes the item.
        if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind(groups.get(position));
        }
    }

    @Override
    public BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AlbumGroupHolder(activity.getLayoutInflater().inflate(
                StringIds.E2, parent, false
        ));
    }

    @Override
    public void onViewRecycled(BaseGalleryViewHolder holder) {
        // The thumbnail is passed to ImageLoader.cancelImage when its holder is recycled.
        if (holder instanceof AlbumGroupHolder) {
            AlbumGroupHolder imageHolder = (AlbumGroupHolder) holder;
            ImageLoader.cancelImage(activity, imageHolder.thumb);
        }
    }


    private class AlbumGroupHolder extends BaseGalleryViewHolder implements View.OnClickListener {
        ClickAnimImageView thumb;
        TextView nameText;
        GroupEntity group;
        View container;

        AlbumGroupHolder(View itemView) {
            super(itemView);
            container=itemView.findViewById(IdRes.Cc);
            thumb = itemView.findViewById(IdRes.h);

            nameText = itemView.findViewById(IdRes.l);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the album stored by the last bind, not one looked up by adapter position.
            thumb.startClickAnimation();
            AlbumImageActivity.start(activity, group);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, thumb);

            nameText.setText(group.getBucketName());
            this.group = group;
        }
    }

    /**
     * The list is kept by reference, not copied, so later edits to it show only after another
     * notify call.
     */
    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setData(List<GroupEntity> groups) {
        setGroups(groups);
    }
}
