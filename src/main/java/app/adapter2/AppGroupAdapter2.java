/*
 * Shows groups of apps as an expandable two-level RecyclerView list: one header row per
 * AppInfoGroup and, while that group is expanded, one row per AppInfo. The header and child
 * holders keep each SelectBox in step with the model. A click on a box changes the model, and the
 * adapter then notifies the affected rows with an "Update" payload so that only their select state
 * is rebound. It also reports the new selected total to an optional ProgressListener. Expanding or
 * collapsing inserts or removes child rows in place, while select-all, expand-all and
 * refresh-after-clean rebuild every row through reloadData.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.clean.dialog.AppDetailDialog;
import app.selmevio.AppInfoFactory;
import app.filetools.IconLoader;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;
import app.res.IdRes;
import app.resources.LayoutRes;
import theme.ThemeManager;
import util.ListUtils;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.SelectBox;
import com.prisario.gallery.view.loadingview.LoadingView;

import java.util.List;

public class AppGroupAdapter2 extends SectionAdapter<RecyclerView.ViewHolder> {

    private final BaseActivity activity;
    /**
     * The caller's list is held by reference. Selection and expansion flags are written straight
     * into these groups, and every row count and position is read back from them.
     */
    private final List<AppInfoGroup> groups;
    private final LayoutInflater inflater;
    /**
     * Optional: it is null until setSizeListener or setProgressListener is called, and
     * updateSelectedSize does nothing while it is null.
     */
    private ProgressListener sizeListener;

    public AppGroupAdapter2(BaseActivity baseActivity, List<AppInfoGroup> list) {
        this.activity = baseActivity;
        this.inflater = baseActivity.getLayoutInflater();
        this.groups = list;
    }

    /**
     * Row for one app inside a group. It keeps the group and positions from its last full bind so
     * its listeners can update the model and refresh the matching header.
     */
    private class ChildHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, SelectBox.OnSelectChangedListener {

        private final ImageView iconView;
        private final TextView nameView;
        private final TextView detailView;
        private final TextView sizeView;
        private final SelectBox selectBox;
        private AppInfo info;
        private AppInfoGroup group;
        private int groupPosition;
        private int childPosition;

        public ChildHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(IdRes.ICON_CHILD);
            nameView = itemView.findViewById(IdRes.NAME);
            sizeView = itemView.findViewById(IdRes.SIZE);
            detailView = itemView.findViewById(IdRes.DETAIL);
            selectBox = itemView.findViewById(IdRes.SELECT_BOX);
            itemView.setOnClickListener(this);
            selectBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean fromClick, boolean selected) {
            // Only calls with fromClick true change the model; any other call is ignored.
            if (fromClick) {
                info.setSelected(selected);
                // The group recomputes its own state from its items before the header is
                // refreshed, so the header rebound by refreshGroup shows the state that follows
                // from this child's new selection.
                group.updateSelectState();
                // The box is reset from the model, so it shows what isFullySelected reports rather
                // than the raw clicked value.
                this.selectBox.setSelected(info.isFullySelected());
                // false notifies only this group's header row; the child's own box was already set
                // just above.
                refreshGroup(groupPosition, false);
                updateSelectedSize();
            }
        }

        @Override
        public void onClick(View v) {
            AppDetailDialog.showAppDialog(activity, info, this);
        }

        /**
         * Full rebind, used when no payload arrived. The group and positions stored here are what
         * the click and select listeners use until the next full bind.
         */
        public void bind(AppInfoGroup group, AppInfo info, int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.group = group;
            this.info = info;
            // Runs on every full bind, not once per holder, so a recycled row is registered again
            // each time.
            ThemeManager.getInstance().addView(itemView);

            IconLoader.loadAppIcon(iconView, info);
            nameView.setText(info.getName());
            detailView.setText(info.getLabel());
            selectBox.setSelected(info.isFullySelected());
            sizeView.setText(StorageUtils.formatSize(info.getSize()));
        }

        /**
         * Light path for the "Update" payload: only the box is reset, while the icon and texts
         * stay as they were. A holder that was never bound is skipped.
         */
        public void updateSelectState() {
            if (info != null) {
                selectBox.setSelected(info.isFullySelected());
            }
        }
    }

    /**
     * Header row for one group: a click on the row expands or collapses the group, and a click on
     * the box selects or clears the whole group.
     */
    private class GroupHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView sizeView;
        private final LoadingView loadingView;
        private final SelectBox selectBox;
        private AppInfoGroup group;
        private int position;

        public GroupHolder(View itemView) {
            super(itemView);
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
                // together with its visible children, so every child box follows.
                group.setSelected(selected);
                refreshGroup(position, true);
                updateSelectedSize();
            }
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped before toggleChildren runs, because getItemCountInSection reads
            // it and the rows inserted or removed must match the new count.
            group.setExpanded(!group.isExpanded());
            iconView.setSelected(group.isExpanded());
            toggleChildren(position, group.isExpanded());
        }

        public void bind(AppInfoGroup group, int position) {
            this.group = group;
            this.position = position;
            ThemeManager.getInstance().addView(itemView);

            iconView.setSelected(group.isExpanded());
            nameView.setText(group.getName());
            sizeView.setText(StorageUtils.formatSize(group.getSize()));
            // While the group is still loading, a loading view takes the place of the box and the
            // size text.
            if (group.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                selectBox.setVisibility(View.GONE);
                sizeView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                selectBox.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.VISIBLE);
            }
            selectBox.setSelectState(group.getSelectState());
            // An empty group gets a disabled row and box, so it can be neither expanded by a click
            // nor selected.
            itemView.setEnabled(group.getItemCount() > 0);
            selectBox.setEnabled(group.getItemCount() > 0);
        }

        /**
         * Payload path: only the box state is refreshed; the size and loading views keep their
         * last full bind.
         */
        public void updateSelectState() {
            if (group != null) {
                selectBox.setSelectState(group.getSelectState());
            }
        }
    }

    /**
     * Notifies one section's rows with the "Update" payload, so the bind methods take the light
     * updateSelectState path. clearCache runs before any offset is read. With isGroup true, the
     * header and its visible children are covered: a group at flat offset 4 with three expanded
     * children notifies positions 4 to 7, and a collapsed group counts 0 children, so only
     * position 4 is notified. With false, only the header at the offset is notified.
     */
    private void refreshGroup(int groupIndex, boolean isGroup) {
        clearCache();
        int childSize = getItemCountInSection(groupIndex);
        int position = getFlatOffset(groupIndex);
        if (isGroup) {
            notifyItemRangeChanged(position, childSize + 1, "Update");
        } else {
            notifyItemChanged(position, "Update");
        }
    }

    /**
     * Called after the group's expanded flag has changed, using the group's full item count. For
     * example, a header at offset 4 with 3 items inserts rows 5 to 7 on expand and removes them on
     * collapse. A group with no items sends no notification.
     */
    private void toggleChildren(int groupIndex, boolean isExpand) {
        clearCache();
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
     * Passes the total that AppInfoFactory.sumGroupedSize returns for all groups to the listener;
     * it is called after every selection change.
     */
    public void updateSelectedSize() {
        if (this.sizeListener != null) {
            long size = AppInfoFactory.sumGroupedSize(groups, false);
            sizeListener.onProgress(size);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Every group's selection is set first, then all rows are rebuilt through reloadData and the
     * new total is reported. A null list skips the loop but still reloads and reports.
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

    public void setSizeListener(ProgressListener listener) {
        this.sizeListener = listener;
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // A collapsed group counts as 0 rows, which hides its children without removing them from
        // the model.
        return groups.get(groupPosition).isExpanded() ? groups.get(groupPosition).getItemCount() : 0;
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(groups);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List<Object> payloads) {
        ChildHolder childHolder = (ChildHolder) holder;
        AppInfoGroup group = groups.get(groupPosition);
        // A non-empty payload list comes from refreshGroup, so only the select state is refreshed;
        // otherwise the row is fully bound.
        if (ListUtils.size(payloads) > 0) {
            childHolder.updateSelectState();
        } else {
            childHolder.bind(group, group.getItem(childPosition), groupPosition, childPosition);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List<Object> payloads) {
        GroupHolder groupHolder = (GroupHolder) holder;
        if (ListUtils.size(payloads) > 0) {
            groupHolder.updateSelectState();
        } else {
            groupHolder.bind(groups.get(groupPosition), groupPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ChildHolder(inflater.inflate(LayoutRes.ITEM_APP_CHILD, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(inflater.inflate(LayoutRes.ITEM_APP_GROUP, parent, false));
    }

    /**
     * A null list gives false, and an empty list gives true because no group fails the check. The
     * loop keeps visiting groups after the first miss.
     */
    public boolean isAllSelected() {
        if (groups == null) return false;
        boolean all = true;
        for (AppInfoGroup group : groups) {
            if (!group.isFullySelected()) {
                all = false;
            }
        }
        return all;
    }

    // ActivityFileBig names these steps so.
    public void setProgressListener(ProgressListener listener) {
        setSizeListener(listener);
    }

    public void setAllSelected(boolean all) {
        selectAll(all);
    }

    /**
     * Every group is expanded and all rows are rebuilt at once rather than inserted per group.
     * Selection is unchanged, so no total is reported.
     */
    public void expandAll() {
        if (groups != null) {
            for (AppInfoGroup group : groups) {
                group.setExpanded(true);
            }
        }
        reloadData();
    }

    /** Rows and the selected total follow the groups after cleaned files left them. */
    public void refreshAfterClean() {
        reloadData();
        updateSelectedSize();
    }
}
