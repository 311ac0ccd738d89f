/*
 * Shows a list of AppInfo entries in a RecyclerView and tracks which of them the user has ticked.
 * setApps replaces the displayed rows. Selection is held both in selectedApps and in each entry's
 * own selected flag, and selectApp and deselectApp keep the two in step. When asked, they also
 * report the new total size through the ProgressListener via notifySelectionChanged. The type
 * string and the device type pick the row layout and holder class when a holder is created. Each
 * holder binds one AppInfo, forwards SelectBox changes back to the adapter and opens a detail
 * dialog on click.
 */
package app.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.clean.dialog.AppDetailDialog;
import app.filetools.IconLoader;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.SelectBox;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.DeviceUtil;

import app.selmevio.AppInfoFactory;

import corner.ViewCornerHelper;

import theme.ThemeManager;

import app.util2.DensityUtils;
import util.ListUtils;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;

public class AppSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order; final, so setApps refills this list in place rather than replacing
     * it.
     */
    private final List<AppInfo> allApps = new ArrayList<>();
    /**
     * Shared by every AppViewHolder to format the file's last-modified time; SimpleDateFormat is
     * not thread-safe, and here it is only used while binding.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Receives the selected total on each reported change; while null, notifySelectionChanged does
     * nothing.
     */
    private ProgressListener selectionListener;
    /**
     * Not final: setSelectedApps swaps in the caller's list, and getSelectedApps then hands back
     * that same list object. Membership checks use AppInfo.equals.
     */
    private List<AppInfo> selectedApps = new ArrayList<>();
    private final BaseActivity activity;
    private final String type;
    private final LayoutInflater inflater;
    /**
     * Result of DensityUtils.dp2px for 10dp, used by both holders as the corner radius passed to
     * ViewCornerHelper.
     */
    private final int margin;

    /**
     * type is only compared with "media" in onCreateViewHolder; any other value, including null,
     * gives the plain app row.
     */
    public AppSelectAdapter(BaseActivity activity, String type) {
        this.activity = activity;
        this.type = type;
        inflater = activity.getLayoutInflater();
        margin = DensityUtils.dp2px(activity, 10.0F);
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(allApps);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // "media".equals(type) tolerates a null type. Media rows use the list layout for device
        // types 0 to 2 and the grid layout for type 3; any other device type falls through to the
        // plain app row below.
        if ("media".equals(type)) {
            int device = DeviceUtil.getDeviceType();
            if (device == 0 || device == 1 || device == 2) {
                return new MediaViewHolder(inflater.inflate(LayoutRes.item_media, parent, false));
            } else if (device == 3) {
                return new MediaViewHolder(inflater.inflate(LayoutRes.item_media_grid, parent, false));
            }
        }
        return new AppViewHolder(inflater.inflate(LayoutRes.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than a view type, because getItemViewType is not
        // overridden and every row reports the same type.
        if (holder instanceof AppViewHolder) {
            ((AppViewHolder) holder).bind(allApps.get(position));
        } else if (holder instanceof MediaViewHolder) {
            ((MediaViewHolder) holder).bind(allApps.get(position));
        }
    }

    /**
     * Plain app row with icon, name, date, size, optional extra text and a SelectBox; app holds
     * the currently bound entry so the listeners act on the right row after recycling.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private final ImageView icon;
        private final TextView name;
        private final TextView date;
        private final TextView size;
        private final TextView extra;
        private final SelectBox checkBox;
        private final RelativeLayout container;
        private AppInfo app;

        public AppViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setBackgroundResource(DrawableRes.item_background);
            icon = itemView.findViewById(IdRes.item_icon);
            // Rounding is applied once per holder at creation, only on device type 3, and stays in
            // place through rebinds.
            if (DeviceUtil.getDeviceType() == 3) {
                ViewCornerHelper.setRoundCorner(icon, margin);
            }
            name = itemView.findViewById(IdRes.item_name);
            date = itemView.findViewById(IdRes.item_date);
            size = itemView.findViewById(IdRes.item_size);
            extra = itemView.findViewById(IdRes.item_extra);
            checkBox = itemView.findViewById(IdRes.item_select);
            container = itemView.findViewById(IdRes.item_container);
            itemView.setOnClickListener(this);
            checkBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox view, boolean changed, boolean selected) {
            // Nothing happens unless changed is true. With notify set to true, the listener
            // receives the new total before the box is redrawn.
            if (changed) {
                if (selected) {
                    selectApp(app, true);
                } else {
                    deselectApp(app, true);
                }
                checkBox.setSelected(selected);
            }
        }

        @Override
        public void onClick(View v) {
            AppDetailDialog.showAppDialog(activity, app, this);
        }

        public void bind(AppInfo app) {
            this.app = app;
            IconLoader.loadAppIcon(icon, app);
            name.setText(app.getName());
            name.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            // The date comes from the file at the app's path; File.lastModified returns 0 when
            // that file does not exist.
            date.setText(dateFormat.format(new File(app.getPath()).lastModified()));
            size.setText(StorageUtils.formatSize(app.getSize()));
            // For device types 0 to 2 the extra line shows only when getExtraInfo is non-empty,
            // and type 3 always hides it. Any other type keeps whatever visibility the recycled
            // view last had.
            int device = DeviceUtil.getDeviceType();
            if (device == 0 || device == 1 || device == 2) {
                extra.setVisibility(TextUtils.isEmpty(app.getExtraInfo()) ? View.GONE : View.VISIBLE);
            } else if (device == 3) {
                extra.setVisibility(View.GONE);
            }
            extra.setText(app.getExtraInfo());
            extra.setTextColor(activity.getResources().getColor(ColorRes.text_extra));
            checkBox.setImageResource(DrawableRes.select_box);
            // Selection is read again from selectedApps on every bind, because a recycled holder
            // still shows the previous row's state.
            refreshSelection();
            container.setVisibility(View.GONE);
            container.setBackgroundColor(activity.getResources().getColor(ColorRes.item_container_background));
        }

        /**
         * The null check covers a holder whose box is queried before its first bind.
         */
        public void refreshSelection() {
            checkBox.setSelected(app != null && selectedApps.contains(app));
        }
    }

    /**
     * Media row with the same selection and click wiring as AppViewHolder, plus a badge and no
     * date.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private final AppCompatImageView icon;
        private final TextView name;
        private final SelectBox checkBox;
        private final TextView size;
        private final TextView extra;
        private final AppCompatImageView badge;
        private AppInfo app;

        public MediaViewHolder(View itemView) {
            super(itemView);
            // On device type 3 the whole item_card view is rounded, not just the icon.
            if (DeviceUtil.getDeviceType() == 3) {
                ViewCornerHelper.setRoundCorner(itemView.findViewById(IdRes.item_card), margin);
            }
            icon = itemView.findViewById(IdRes.item_icon);
            name = itemView.findViewById(IdRes.item_name);
            checkBox = itemView.findViewById(IdRes.item_select);
            size = itemView.findViewById(IdRes.item_size);
            extra = itemView.findViewById(IdRes.item_extra);
            badge = itemView.findViewById(IdRes.item_badge);
            itemView.setOnClickListener(this);
            checkBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox view, boolean changed, boolean selected) {
            if (changed) {
                if (selected) {
                    selectApp(app, true);
                } else {
                    deselectApp(app, true);
                }
                checkBox.setSelected(selected);
            }
        }

        @Override
        public void onClick(View v) {
            AppDetailDialog.showAppDialog(activity, app, this);
        }

        public void bind(AppInfo app) {
            this.app = app;
            IconLoader.loadAppIcon(icon, app);
            name.setText(app.getName());
            refreshSelection();
            size.setText(StorageUtils.formatSize(app.getSize()));
            // Only entries whose getType() returns 3 show the extra text and the badge. For every
            // other type both are hidden, and the extra text is left as it was.
            if (app.getType() == 3) {
                extra.setVisibility(View.VISIBLE);
                extra.setText(app.getExtraInfo());
                badge.setVisibility(View.VISIBLE);
            } else {
                extra.setVisibility(View.GONE);
                badge.setVisibility(View.GONE);
            }
        }

        public void refreshSelection() {
            checkBox.setSelected(app != null && selectedApps.contains(app));
        }
    }

    /**
     * Returns the live list, not a copy, so caller edits change what isAllSelected and
     * refreshSelection see.
     */
    public List<AppInfo> getSelectedApps() {
        return selectedApps;
    }

    /**
     * Collects entries of allApps whose own selected flag is set, not the contents of
     * selectedApps, so flagged entries that are no longer shown do not count. The sum itself comes
     * from AppInfoFactory.getTotalSize.
     */
    public long getSelectedSize() {
        List<AppInfo> selected = new ArrayList<>();
        for (AppInfo app : allApps) {
            if (app.isSelected()) {
                selected.add(app);
            }
        }
        return AppInfoFactory.getTotalSize(selected, true);
    }

    public boolean isAllSelected() {
        // An empty list counts as not all selected, so toggleSelectAll on an empty adapter takes
        // the select branch and loops over nothing.
        if (ListUtils.getSize(allApps) == 0) {
            return false;
        }
        for (AppInfo app : allApps) {
            // Each check is a linear contains on selectedApps, so this loop grows with both list
            // sizes multiplied.
            if (!selectedApps.contains(app)) {
                return false;
            }
        }
        return true;
    }

    public void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onProgress(getSelectedSize());
        }
    }

    /**
     * Rows are changed with notify false and reported once at the end, so the listener gets one
     * total instead of one per row. notifyDataSetChanged then rebinds every row so the boxes
     * match.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            for (AppInfo app : allApps) {
                deselectApp(app, false);
            }
        } else {
            for (AppInfo app : allApps) {
                selectApp(app, false);
            }
        }
        notifySelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * An app already in selectedApps is neither added again nor reported.
     */
    public void selectApp(AppInfo app, boolean notify) {
        if (!selectedApps.contains(app)) {
            app.setSelected(true);
            selectedApps.add(app);
            if (notify) {
                notifySelectionChanged();
            }
        }
    }

    public void deselectApp(AppInfo app, boolean notify) {
        // A null app is ignored. An app that is not in the list still has its flag cleared and,
        // with notify set, still triggers a report.
        if (app != null) {
            app.setSelected(false);
            selectedApps.remove(app);
            if (notify) {
                notifySelectionChanged();
            }
        }
    }

    /**
     * A null list just clears the rows. Selection is left untouched, so selectedApps can keep
     * entries that are no longer shown.
     */
    public void setApps(List<AppInfo> apps) {
        allApps.clear();
        if (apps != null) {
            allApps.addAll(apps);
        }
        notifyDataSetChanged();
    }

    public void setSelectionListener(ProgressListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Clears the flag on every previously selected entry, then adopts the new list and flags its
     * entries; a null argument changes nothing. It neither notifies the listener nor rebinds rows.
     */
    public void setSelectedApps(List<AppInfo> selectedApps) {
        if (selectedApps != null) {
            for (AppInfo app : this.selectedApps) {
                app.setSelected(false);
            }
            this.selectedApps = selectedApps;
            for (AppInfo app : selectedApps) {
                app.setSelected(true);
            }
        }
    }
}
