/*
 * Shows image groups as RecyclerView rows, each with a thumbnail, a name and a count, and reports
 * row taps to a GroupAdapterCallback. The whole list is swapped through setGroups or setBuckets,
 * which rebinds every row. An update that carries a payload only calls bindSelection instead of
 * redrawing the row. Bucket ids 14, -1 and 11 take their thumbnail and count from the callback or
 * from drawables rather than from the group itself.
 */
package app.adapter;

import com.prisario.browser.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import loader.ImageLoader;

public class BucketAdapter extends RecyclerView.Adapter<BucketAdapter.GroupViewHolder> {
    /**
     * Stays null until setGroups runs; getItemCount then reports 0, so no row is bound before a
     * list is set.
     */
    private List<GroupEntity> groups;

    private GroupAdapterCallback listener;
    private AppCompatActivity activity;

    public BucketAdapter(AppCompatActivity activity, GroupAdapterCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position, List<Object> payloads) {
        // With no payload, super calls the two-argument onBindViewHolder and does a full bind. Any
        // payload only reaches bindSelection, which is empty here, so such an update leaves the
        // row as it was.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.bindSelection();
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.q_item_bucket, parent, false));
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }


    /**
     * The pickers implement these under other names (onBucketClick/onGroupClick, getAllImageCount,
     * getFirstImage...); the defaults pass each call on to them.
     */
    public interface GroupAdapterCallback {
        /**
         * Calls both click hooks, so an implementer that overrides either one receives the tap.
         * One that overrides both gets it twice.
         */
        default void onGroupSelected(int position, GroupEntity group) {
            onBucketClick(position, group);
            onGroupClick(position, group);
        }

        default void onBucketClick(int position, GroupEntity group) {
        }

        default void onGroupClick(int position, GroupEntity group) {
        }

        default int getAllImageCount() {
            return 0;
        }

        default ImageEntity getFirstImage() {
            return null;
        }

        /**
         * These defaults chain together: getSelectedImage returns getFirstSelected, which returns
         * getFirstImage, and getSelectedCount returns getAllImageCount. An implementer that
         * overrides only getFirstImage and getAllImageCount therefore drives all four.
         */
        default ImageEntity getFirstSelected() {
            return getFirstImage();
        }

        default int getSelectedCount() {
            return getAllImageCount();
        }

        default ImageEntity getSelectedImage() {
            return getFirstSelected();
        }
    }

    /**
     * An inner class, so it reads the adapter's activity and listener. The group field keeps the
     * bound item so onClick can pass it back.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private TextView nameView;
        private TextView countView;
        private View selectionView;
        private GroupEntity group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.item_bucket_thumb);
            nameView = itemView.findViewById(R.id.item_bucket_name);
            countView = itemView.findViewById(R.id.item_bucket_count);
            selectionView = itemView.findViewById(R.id.item_bucket_selection);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onGroupSelected(getAdapterPosition(), group);
        }

        public void bind(GroupEntity group) {
            this.group = group;
            // For bucket id 14 the thumbnail and count come from the callback, not the group. For
            // example, a callback with getAllImageCount returning 5 and getFirstImage returning an
            // image shows that image and "5". A count of 0 shows picked_placeholder instead.
            if (group.getBucketId() == 14) {
                if (listener.getSelectedCount() == 0) {
                    ImageLoader.loadResource(activity, R.drawable.picked_placeholder, thumbView);
                } else {
                    ImageLoader.loadThumbnail(activity, listener.getSelectedImage().getDataPath(), thumbView);
                }
                nameView.setText(group.getBucketName());
                countView.setText(String.valueOf(listener.getSelectedCount()));
            } else if (group.getBucketId() == -1) {
                ImageLoader.loadResource(activity, R.drawable.bucket_placeholder, thumbView);
                nameView.setText(group.getBucketName());
                countView.setText("");
            } else if (group.getBucketId() == 11) {
                ImageLoader.loadPlaceholder(activity, thumbView);
                // Draws bucket_icon straight onto the view after the loadPlaceholder call.
                thumbView.setImageResource(R.drawable.bucket_icon);
                nameView.setText(group.getBucketName());
                countView.setText("");
            } else {
                // Any other bucket uses its own path and count.
                ImageLoader.loadThumbnail(activity, group.getPath(), thumbView);
                nameView.setText(group.getBucketName());
                countView.setText(String.valueOf(group.getCount()));
            }
            bindSelection();
        }

        public void bindSelection() {
        }
    }

    /**
     * Same as setGroups.
     */
    public void setBuckets(List<GroupEntity> groups) {
        setGroups(groups);
    }
}
