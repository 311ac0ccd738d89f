/*
 * Adapter for picking an album from a list or a grid. Each row shows the cover, name, count, pin
 * markers and a private-storage icon, and a tap hands the chosen GroupEntity to the hosting
 * activity. The row layout is picked once in the constructor from the view-as-list preference, so
 * a changed preference needs a new adapter. setData replaces the album list and also an image list
 * that is only returned by getImages, then redraws everything.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.album.AlbumHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import common.StorageUtils;

import java.util.List;

public class SelectGroupAdapter extends BaseGalleryAdapter {

    private final BaseActivity activity;
    private List<GroupEntity> groups;
    private List<ImageEntity> images;
    private final LayoutInflater inflater;
    private final int columns;
    private final boolean compactLayout;

    public SelectGroupAdapter(BaseActivity activity, int columns) {
        this.activity = activity;
        this.columns = columns;
        inflater=activity.getLayoutInflater();
        // Read only once here; createItemHolder and bind both branch on this stored value.
        compactLayout = AppPreferences.getInstance().isViewAsList();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so they change whenever setData supplies a different list.
        return position;
    }

    @Override
    public int getDataCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void bindItem(BaseGalleryViewHolder holder, int position, List<Object> payloads) {

        // Header holders carry no album, so they return before the cast to SelectGroupHolder.
        if (holder.getItemViewType() == 0) {
            return;
        }
        SelectGroupHolder selectGroupHolder = (SelectGroupHolder) holder;

        // Only full binds, with null or empty payloads, rebind the row; a payload bind leaves it
        // unchanged.
        if (payloads == null || payloads.isEmpty()) {
            selectGroupHolder.bind(groups.get(position));
        }
    }


    @Override
    public BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Both layouts feed the same holder, so each must contain every view id the holder
        // constructor looks up.
        if (compactLayout) {
            itemView = inflater.inflate(StringIds.K1, parent, false);
        } else {
            itemView = inflater.inflate(StringIds.I1, parent, false);
        }
        return new SelectGroupHolder(itemView);
    }


    private class SelectGroupHolder extends BaseGalleryViewHolder implements View.OnClickListener {
        ImageView thumb;
        ImageView pinIcon;
        ColorImageView pinBadge;
        ColorImageView selectBadge;
        ImageView privateIcon;
        TextView nameText;
        TextView countText;
        GroupEntity group;

        SelectGroupHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(IdRes.h);
            pinIcon = itemView.findViewById(IdRes.i);
            pinBadge = itemView.findViewById(IdRes.j);
            selectBadge = itemView.findViewById(IdRes.e);
            selectBadge.setBackgroundView(itemView.findViewById(IdRes.f));
            privateIcon = itemView.findViewById(IdRes.k);
            // The select badge is always hidden in this picker, though its background view is
            // still wired up.
            selectBadge.setVisibility(View.GONE);

            nameText = itemView.findViewById(IdRes.l);
            countText = itemView.findViewById(IdRes.g);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder with no adapter position (-1) ignores the tap.
            if (position < 0) {
                return;
            }
            // The tap is routed by activity type: an AddPrivacyActivity gets onGroupChanged, and
            // any other activity is cast to AddSelectPictureActivity, so the adapter must be
            // hosted by one of these two.
            if (activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) activity).onGroupChanged(groups.get(position));

            } else {
                ((AddSelectPictureActivity) activity).setAlbum(groups.get(position));
            }
        }

        public void bind(GroupEntity group) {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // The private icon shows only when AppFlags.animateEnabled is on, the album is not a
            // system album, and its path is on secondary storage.
            boolean encrypted = AppFlags.animateEnabled && !AlbumHelper.isSystemAlbum(group) && StorageUtils.isSecondaryStorage(activity, group.getPath());
            privateIcon.setVisibility(encrypted ? View.VISIBLE : View.GONE);
            // Compact rows show the bare count, while grid rows format the count into a string
            // resource; both load the same cover.
            if (compactLayout) {
                countText.setText(String.valueOf(group.getCount()));
                ImageLoader.loadAlbumCover(activity, group, thumb);
            } else {
                countText.setText(activity.getString(StringIds2.I, group.getCount()));
                ImageLoader.loadAlbumCover(activity, group, thumb);
            }
            nameText.setText(group.getBucketName());
            this.group = group;

        }
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    /**
     * Both lists are kept by reference. The image list is not used for display, only returned by
     * getImages.
     */
    public void setData(List<GroupEntity> groups, List<ImageEntity> images) {
        this.groups = groups;
        this.images = images;
        notifyDataSetChanged();
    }


    @Override
    public void onViewRecycled(BaseGalleryViewHolder holder) {
        // The cover view is passed to ImageLoader.cancelImage when its holder is recycled.
        if (holder instanceof SelectGroupHolder) {
            SelectGroupHolder imageHolder = (SelectGroupHolder) holder;
            ImageLoader.cancelImage(activity, imageHolder.thumb);
        }
    }
}
