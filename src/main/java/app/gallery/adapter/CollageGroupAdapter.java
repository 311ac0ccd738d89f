/*
 * Shows the collage picker's album groups as RecyclerView rows, each with a cover, a name, a photo
 * count and pin and private indicators. Until setGroups is called the list is null and the adapter
 * reports no rows. setGroups replaces the list and redraws every row through GroupHolder.bind. A
 * tap hands the group at the row's current position to the activity's selectGroup. Recycled rows
 * cancel their pending cover load, so a reused view does not receive an image meant for another
 * group.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.AlbumHelper;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.gallery.ui.AppFlags;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import util.FileUtils;

import java.util.List;

public class CollageGroupAdapter extends RecyclerView.Adapter<CollageGroupAdapter.GroupHolder> {

    private final CollageSelectActivity activity;
    private List<GroupEntity> groups;

    public CollageGroupAdapter(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached before setGroups
        // supplies data.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    @NonNull
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(StringIds.item_collage_group, parent, false));
    }

    @Override
    public void onViewRecycled(GroupHolder holder) {
        // Stops any cover load still in flight for this view before RecyclerView hands it to
        // another position.
        ImageLoader.cancelImage(activity, holder.thumbnail);
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;

        ImageView pinIcon;      // pin indicator
        ColorImageView pinOverlay; // pin overlay
        ImageView privateIcon;

        TextView nameText;
        TextView countText;


        public GroupHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.album_cover);
            pinIcon = itemView.findViewById(IdRes.album_pin);
            pinOverlay = itemView.findViewById(IdRes.album_pin_overlay);
            privateIcon = itemView.findViewById(IdRes.album_private);
            nameText = itemView.findViewById(IdRes.album_name);
            countText = itemView.findViewById(IdRes.album_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind, because rows shift
            // when the list changes; NO_POSITION means the row is being removed or the data was
            // just invalidated.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            activity.selectGroup(groups.get(position));
        }

        public void bind(GroupEntity groupEntity) {
            // Pin overlay + icon
            pinIcon.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
            // Both pin views follow the same flag, so a pinned group shows the icon and the
            // overlay together; GONE also frees their layout space on unpinned rows.
            pinOverlay.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);

            // Private icon
            boolean isPrivate = AppFlags.animateEnabled &&
                    !AlbumHelper.isSystemAlbum(groupEntity) &&
                    FileUtils.isSupportedPath(groupEntity.getPath());
            // The private icon needs all three conditions above: the app flag on, a non-system
            // album, and a path that FileUtils accepts.
            privateIcon.setVisibility(isPrivate ? View.VISIBLE : View.GONE);

            // Cover thumbnail
            ImageLoader.loadAlbumCover(activity, groupEntity, thumbnail);

            // Name
            nameText.setText(groupEntity.getBucketName());

            // Count
            countText.setText(activity.getResources().getString(StringIds2.photo_count,
                    groupEntity.getCount()));

        }
    }

    /**
     * Keeps the caller's list itself, so later edits to that list appear only after another notify
     * call.
     */
    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }
}
