/*
 * Shows photos in expandable sections: one header per AppInfoGroup and, while that group is
 * expanded, one tile per image. A click on a box updates the model, and the affected rows are
 * notified with an "Update" payload. Only the select state is rebound, plus the group size text on
 * headers, and the selected total goes to an optional ProgressListener. Tapping a tile opens a
 * preview over the items collected from all groups, starting at that photo. setGroups can replace
 * the group list, which rebuilds every row and reports the new total.
 */
package app.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.deepcleanmodel.activity.ActivityPhotoPreview;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.SelectBox;
import com.prisario.gallery.view.loadingview.LoadingView;

import java.util.ArrayList;
import java.util.List;

import app.selmevio.AppInfoFactory;
import app.filetools.IconLoader;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;
import app.util.FileOpener;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import util.ListUtils;

public class ImageAdapter extends SectionAdapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Not final, because setGroups replaces it; each count, position and refresh reads whatever
     * list is current.
     */
    private List<AppInfoGroup> groups;
    private final LayoutInflater inflater;
    private ProgressListener sizeListener;

    public ImageAdapter(Activity activity, List<AppInfoGroup> groups) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.groups = groups;
    }

    /**
     * Header row for one photo group: a click on the row toggles expansion, and a click on the box
     * selects or clears the whole group.
     */
    private class PhotoGroupHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private LoadingView loadingView;
        private SelectBox selectBox;
        private AppInfoGroup group;
        private int position;

        public PhotoGroupHolder(View itemView) {
            super(itemView);
            // The theme is applied once, when the holder is created, not on each bind.
            FileOpener.refreshTheme(itemView);
            iconView = itemView.findViewById(IdRes.ICON_GROUP);
            nameView = itemView.findViewById(IdRes.NAME);
            sizeView = itemView.findViewById(IdRes.SIZE);
            loadingView = itemView.findViewById(IdRes.LOADING);
            selectBox = itemView.findViewById(IdRes.SELECT_BOX);
            itemView.setOnClickListener(this);
            selectBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean fromClick, boolean selected) {
            if (fromClick) {
                // The choice is applied to the whole group. Passing true then refreshes the header
                // and the rows after it, so each photo box follows.
                group.setSelected(selected);
                refreshGroup(position, true);
                updateSelectedSize();
            }
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped before toggleChildren runs, so the inserted or removed rows
            // match the count that getItemCountInSection will now report.
            group.setExpanded(!group.isExpanded());
            iconView.setSelected(group.isExpanded());
            toggleChildren(this.position, this.group.isExpanded());
        }

        public void bind(AppInfoGroup group, int position) {
            this.group = group;
            this.position = position;

            iconView.setSelected(group.isExpanded());
            nameView.setText(group.getName());
            // On each full bind, the box image is reset to the placeholder drawable before its
            // state is set.
            selectBox.setImageResource(DrawableRes.SELECT_PLACEHOLDER);
            if (group.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                selectBox.setVisibility(View.GONE);
                sizeView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                selectBox.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.VISIBLE);
            }
            // An empty group gets a disabled row and box, so it can be neither expanded by a click
            // nor selected.
            itemView.setEnabled(group.getItemCount() > 0);
            selectBox.setEnabled(group.getItemCount() > 0);
            // The size text is set only inside updateSelectState, so the payload path refreshes it
            // too.
            updateSelectState();
        }

        /**
         * Sets the box state and shows the size that AppInfoFactory.sumGroupedSize gives for this
         * group's items. A holder that was never bound is skipped.
         */
        public void updateSelectState() {
            if (group != null) {
                selectBox.setSelectState(group.getSelectState());
                sizeView.setText(StorageUtils.formatSize(AppInfoFactory.sumGroupedSize(group.getItems(), false)));
            }
        }
    }

    /**
     * One photo tile: the box selects or clears this photo, and a tap on the tile opens the
     * preview.
     */
    private class PhotoHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, SelectBox.OnSelectChangedListener {

        private ImageView iconView;
        private SelectBox selectBox;
        private AppInfo info;
        private AppInfoGroup group;
        private int groupPosition;
        private int childPosition;

        public PhotoHolder(View itemView) {
            super(itemView);
            FileOpener.refreshTheme(itemView);
            iconView = itemView.findViewById(IdRes.ICON_CHILD);
            selectBox = itemView.findViewById(IdRes.SELECT_BOX);
            itemView.setOnClickListener(this);
            selectBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean fromClick, boolean selected) {
            if (fromClick) {
                info.setSelected(selected);
                // The group recomputes its state from its items before its header is refreshed, so
                // the header reflects this photo's new selection.
                group.updateSelectState();
                this.selectBox.setSelected(info.isFullySelected());
                // Only the header row is notified; its payload path also recomputes the group's
                // size text.
                refreshGroup(groupPosition, false);
                updateSelectedSize();
            }
        }

        @Override
        public void onClick(View v) {
            // A fresh list is built across all groups with AppInfoFactory.collectItems, and this
            // photo is found in it by indexOf, which uses equals. If the photo is not in the list,
            // the index passed on is -1.
            List<AppInfo> items = new ArrayList<>();
            AppInfoFactory.collectItems(groups, items, true);
            int index = items.indexOf(info);
            ActivityPhotoPreview.start(activity, items, index);
        }

        public void bind(AppInfoGroup group, AppInfo info, int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.group = group;
            this.info = info;
            IconLoader.loadAppIcon(iconView, info);

            selectBox.setSelected(info.isFullySelected());
        }

        public void updateSelectState() {
            if (info != null) {
                selectBox.setSelected(info.isFullySelected());
            }
        }
    }


    /**
     * With isGroup true, notifies the header and, after it, as many rows as the group has items,
     * all with the "Update" payload. For example, a header at offset 2 with 4 items covers
     * positions 2 to 6. With false, only the header row is notified. clearCache runs before the
     * offset is read.
     */
    private void refreshGroup(int groupIndex, boolean isGroup) {
        this.clearCache();
        int childSize = groups.get(groupIndex).getItemCount();
        int position = getFlatOffset(groupIndex);
        if (isGroup) {
            notifyItemRangeChanged(position, childSize + 1, "Update");
        } else {
            notifyItemChanged(position, "Update");
        }
    }

    /**
     * For example, a header at offset 2 with 3 items inserts rows 3 to 5 on expand and removes
     * them on collapse. A group with no items sends no notification. clearCache runs before the
     * offset is read.
     */
    private void toggleChildren(int groupIndex, boolean isExpand) {
        this.clearCache();
        int childSize = groups.get(groupIndex).getItemCount();
        if (childSize > 0) {
            // children start right after the group header row
            int pos = getFlatOffset(groupIndex) + 1;
            if (isExpand) {
                notifyItemRangeInserted(pos, childSize);
            } else {
                notifyItemRangeRemoved(pos, childSize);
            }
        }
    }

    /**
     * Passes the total that AppInfoFactory.sumGroupedSize returns for all groups to the listener,
     * if one is set.
     */
    public void updateSelectedSize() {
        if (sizeListener != null) {
            long size = AppInfoFactory.sumGroupedSize(groups, false);
            sizeListener.onProgress(size);
        }
    }

    /**
     * Every group's selection is set first, then all rows are rebuilt and the total is reported. A
     * null list skips the loop but still reloads and reports.
     */
    public void selectAll(boolean all) {
        if (groups != null) {
            for (AppInfoGroup group : groups) {
                group.setSelected(all);
            }
        }
        reloadData();
        updateSelectedSize();
    }

    /**
     * The given list is stored as is; all rows are then rebuilt from it and its total is reported.
     */
    public void setGroups(List<AppInfoGroup> groups) {
        this.groups = groups;
        reloadData();
        updateSelectedSize();
    }

    public void setSizeListener(ProgressListener listener) {
        this.sizeListener = listener;
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // A collapsed group counts as 0 rows, which hides its tiles without removing them from the
        // model.
        return groups.get(groupPosition).isExpanded() ? groups.get(groupPosition).getItemCount() : 0;
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(groups);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List<Object> payloads) {
        PhotoHolder childHolder = (PhotoHolder) holder;
        AppInfoGroup group = groups.get(groupPosition);
        // A non-empty payload list comes from refreshGroup, so only the select state is refreshed;
        // otherwise the tile is fully bound.
        if (ListUtils.size(payloads) > 0) {
            childHolder.updateSelectState();
        } else {
            childHolder.bind(group, group.getItem(childPosition), groupPosition, childPosition);
        }
    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List<Object> payloads) {
        PhotoGroupHolder groupHolder = (PhotoGroupHolder) holder;
        if (ListUtils.size(payloads) > 0) {
            groupHolder.updateSelectState();
        } else {
            groupHolder.bind(groups.get(groupPosition), groupPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(inflater.inflate(LayoutRes.ITEM_PHOTO, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new PhotoGroupHolder(inflater.inflate(LayoutRes.ITEM_PHOTO_GROUP, parent, false));
    }

    public boolean isAllSelected() {
        // A null or empty list gives false. Otherwise the result is true only when every group
        // reports fully selected.
        if (groups == null || groups.isEmpty()) return false;
        boolean all = true;
        for (AppInfoGroup group : groups) {
            if (!group.isFullySelected()) {
                all = false;
            }
        }
        return all;
    }

    /** Rebuilds the sections from the current groups and reports the selected total, as setGroups does. */
    public void refresh() {
        reloadData();
        updateSelectedSize();
    }

    /** Rows may have gone with cleaned photos: the section cache is rebuilt too. */
    public void notifyDataChanged() {
        reloadData();
    }
}
