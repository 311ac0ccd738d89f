/*
 * Displays apps grouped by an integer key as sections of a grouped RecyclerView, each with a
 * header showing title, total size and entry count, up to eight item tiles, and a footer label.
 * The base adapter drives the calls: getSectionCount rebuilds the ordered list of keys, and
 * getItemCountInSection records each group's full size. For keys 8 and 14 it also splits the group
 * into entries of type 10089 and the rest. The bind methods then read that shared state by section
 * index, and clicks on tiles and footers are passed with the group key to an OnAppActionListener.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.SquareRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filetools.IconLoader;
import app.filetools.SizeFormatter;
import recycler.BaseGroupAdapter;
import recycler.BaseGroupViewHolder;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import theme.ThemeManager;

public class AppGroupAdapter extends BaseGroupAdapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Source data keyed by group; lists may be empty, and only keys with non-empty lists become
     * sections. The whole map is replaced by updateData.
     */
    private HashMap<Integer, List<AppInfo>> groupedApps = new HashMap<>();
    /**
     * Full, uncapped entry count per group key. getItemCountInSection writes it and the header
     * binder reads it, so a header can show 12 while only 8 tiles are drawn.
     */
    private LongSparseArray sizeCounts = new LongSparseArray<>();

    /**
     * Maps section index to group key and is rebuilt on every getSectionCount call; every count
     * and bind method resolves its section through it.
     */
    private List<Integer> groupKeys = new ArrayList<>();
    // Type 8 group, split by whether the entry type is 10089
    private List<AppInfo> type8Apps = new ArrayList<>();
    /**
     * Filled by getItemCountInSection and read by onBindItemViewHolder, so item binding for key 8
     * relies on the count for that section having been computed first.
     */
    private List<AppInfo> type8SystemApps = new ArrayList<>();
    // Type 14 group, split by whether the entry type is 10089
    private List<AppInfo> type14Apps = new ArrayList<>();
    /**
     * Same split as for key 8: filled when the key 14 count is computed, then read when its items
     * are bound.
     */
    private List<AppInfo> type14SystemApps = new ArrayList<>();

    /**
     * Total size per group key, read as boxed Long values; the header casts each entry to Long and
     * sets no text for a key without an entry.
     */
    private LongSparseArray totalSizes;
    /**
     * May be null; each click handler checks it and reads the field at click time.
     */
    private OnAppActionListener listener;

    /**
     * Stores the given map and size array by reference and sends no change notification.
     */
    public AppGroupAdapter(Context context, HashMap<Integer, List<AppInfo>> groupedApps, LongSparseArray totalSizes) {
        this.context = context;
        this.groupedApps = groupedApps;
        this.totalSizes = totalSizes;
    }

    @Override
    protected int getSectionCount() {
        // Rebuilt from scratch on each call so that removed or emptied groups drop out; a key
        // whose list is null or empty gets no section.
        groupKeys.clear();
        for (Map.Entry<Integer, List<AppInfo>> entry : groupedApps.entrySet()) {
            int key = entry.getKey();
            List<AppInfo> apps = entry.getValue();
            if (apps != null && !apps.isEmpty()) {
                groupKeys.add(key);
            }
        }

        // Orders keys ascending for display with a full three-way comparison.
        Collections.sort(groupKeys, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                if (o1 > o2) {
                    return 1;
                } else if (o1 < o2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Move type 8 group to the end
        if (groupKeys.contains(8)) {
            // Removes by index through indexOf because remove(8) on a List<Integer> would pick the
            // remove(int) overload and delete position 8 instead. Example: keys 14, 5, 8, 12 sort
            // to 5, 8, 12, 14 and end as 5, 12, 14, 8.
            groupKeys.remove(groupKeys.indexOf(8));
            groupKeys.add(8);
        }

        return groupKeys == null ? 0 : groupKeys.size();
    }

    @Override
    protected int getItemCountInSection(int section) {
        // Section indices come from groupKeys, so getSectionCount must have run first; a key
        // absent from groupedApps would fail on the size call below.
        int groupKey = groupKeys.get(section);
        List<AppInfo> groupApps = groupedApps.get(groupKey);
        // Stores the size before any capping, so a group with 11 entries gets a header count of 11
        // while at most 8 tiles are returned.
        sizeCounts.put(groupKey, groupApps.size());

        if (groupApps.isEmpty()) {
            return 0;
        }

        // Type 14 group: split entries by type 10089
        if (groupKey == 14) {
            // Clear old data
            type14Apps.clear();
            type14SystemApps.clear();

            // Each call splits the whole group again, so the split lists match the group as of the
            // latest count.
            for (int i = 0; i < groupApps.size(); i++) {
                AppInfo app = groupApps.get(i);
                if (app.getType() != 10089) {
                    type14Apps.add(app);
                } else {
                    type14SystemApps.add(app);
                }
            }

            // At most 8 entries of other types, otherwise 1 entry of type 10089
            if (!type14Apps.isEmpty()) {
                // Example: 10 other entries and 3 of type 10089 give 8; no other entries and 3 of
                // type 10089 give 1, so only the first 10089 entry is shown.
                if (type14Apps.size() > 8) {
                    return 8;
                }
                return type14Apps.size();
            } else if (!type14SystemApps.isEmpty()) {
                return 1;
            } else {
                return 0;
            }
        }

        // Type 8 group: split entries by type 10089
        if (groupKey == 8) {
            // Clear old data
            type8Apps.clear();
            type8SystemApps.clear();

            for (int i = 0; i < groupApps.size(); i++) {
                AppInfo app = groupApps.get(i);
                if (app.getType() != 10089) {
                    type8Apps.add(app);
                } else {
                    type8SystemApps.add(app);
                }
            }

            // At most 8 entries of other types, otherwise 1 entry of type 10089
            if (!type8Apps.isEmpty()) {
                // Same rule as key 14: other entries come first, capped at 8, and type 10089
                // entries appear only as a single tile when no others exist.
                if (type8Apps.size() > 8) {
                    return 8;
                }
                return type8Apps.size();
            } else if (!type8SystemApps.isEmpty()) {
                return 1;
            } else {
                return 0;
            }
        }

        // Other groups: display at most 8 apps
        if (groupApps.size() > 8) {
            return 8;
        }
        return groupApps.size();
    }

    @Override
    protected int getItemViewType(int section, int position) {
        // Delegates unchanged, so all item tiles share one view type and one layout.
        return super.getItemViewType(section, position);
    }

    @Override
    protected boolean isFooterVisible(int section) {
        // Every section gets a footer, including a section whose item count is 0.
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.item_group_app, parent, false);
        return new AppItemHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.item_group_footer, parent, false);
        return new GroupFooterHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        // Final so that the tile click listener below can capture it.
        final int groupKey = groupKeys.get(section);
        // Starts from the full group list. For keys 8 and 14 it is swapped for the split list
        // chosen during counting, so positions line up with the count returned there.
        List<AppInfo> appsToDisplay = groupedApps.get(groupKey);

        // For type 14 group, use entries of other types if any, otherwise those of type 10089
        if (groupKey == 14) {
            if (!type14Apps.isEmpty()) {
                appsToDisplay = type14Apps;
            } else if (!type14SystemApps.isEmpty()) {
                appsToDisplay = type14SystemApps;
            }
        }

        // For type 8 group, use entries of other types if any, otherwise those of type 10089
        if (groupKey == 8) {
            if (!type8Apps.isEmpty()) {
                appsToDisplay = type8Apps;
            } else if (!type8SystemApps.isEmpty()) {
                appsToDisplay = type8SystemApps;
            }
        }

        // Guards only against a null or empty list; position is expected to be below the count
        // returned for this section.
        if (appsToDisplay == null || appsToDisplay.isEmpty()) {
            return;
        }

        final AppInfo app = appsToDisplay.get(position);
        AppItemHolder appHolder = (AppItemHolder) holder;

        // Load the icon; the badge is shown only for type 3
        if (app.getType() == 3) {
            // Type 3 and type 1 entries load a thumbnail from their path, each with a different
            // placeholder; every other type loads the app icon from the entry.
            IconLoader.loadThumbnail(appHolder.iconView, app.getPath(), DrawableRes.default_thumbnail_badged);
            // Badge visibility is set in every branch because holders are recycled and would
            // otherwise keep the previous entry's state.
            appHolder.badgeView.setVisibility(View.VISIBLE);
        } else if (app.getType() == 1) {
            IconLoader.loadThumbnail(appHolder.iconView, app.getPath(), DrawableRes.default_thumbnail);
            appHolder.badgeView.setVisibility(View.GONE);
        } else {
            IconLoader.loadAppIcon(appHolder.iconView, app);
            appHolder.badgeView.setVisibility(View.GONE);

        }

        // A new listener is attached on each bind, so a click reports the entry currently shown in
        // this holder.
        appHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAppClick(groupKey, app);
                }
            }
        });

    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
        GroupFooterHolder footerHolder = (GroupFooterHolder) holder;
        int groupKey = groupKeys.get(section);

        // Keys outside this switch get no label text set.
        switch (groupKey) {
            case 5:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_default));
                break;
            case 6:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_default));
                break;
            case 7:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_secondary));
                break;
            case 8:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_default));
                break;
            case 12:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_group12));
                break;
            case 13:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_secondary));
                break;
            case 14:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_default));
                break;
            case 15:
                footerHolder.labelView.setText(context.getResources().getString(StringRes.footer_label_secondary));
                break;
        }

        // Set after the switch, so every key, including unmatched ones, gets the footer text
        // colour.
        footerHolder.labelView.setTextColor(context.getResources().getColor(ColorRes.footer_text));

        // Reports only the group key, not any single entry.
        footerHolder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFooterClick(groupKey);
                }
            }
        });
    }

    @Override
    protected BaseGroupViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.item_group_header, parent, false);
        return new GroupHeaderHolder(view, 0);
    }

    @Override
    protected void onBindHeaderViewHolder(BaseGroupViewHolder holder, int section) {
        GroupHeaderHolder groupHeaderHolder = (GroupHeaderHolder) holder;
        ThemeManager.getInstance().applyTheme(holder.itemView);

        int groupKey = groupKeys.get(section);
        // Each listed key sets all three texts only when totalSizes has an entry for it. In that
        // case and for keys not listed, the views keep whatever text they had before. The count
        // comes from sizeCounts, which getItemCountInSection fills.
        switch (groupKey) {
            case 5:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group5_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group5_count, sizeCounts.get(groupKey)));
                }
                break;
            case 6:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group6_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group6_count, sizeCounts.get(groupKey)));
                }
                break;
            case 7:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group7_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group7_count, sizeCounts.get(groupKey)));
                }
                break;
            case 8:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group8_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group8_count, sizeCounts.get(groupKey)));
                }
                break;
            case 12:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group12_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group12_count, sizeCounts.get(groupKey)));
                }
                break;
            case 13:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group13_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group13_count, sizeCounts.get(groupKey)));
                }
                break;
            case 14:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group14_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group14_count, sizeCounts.get(groupKey)));
                }
                break;
            case 15:
                if (totalSizes.get(groupKey) != null) {
                    groupHeaderHolder.titleView.setText(context.getResources().getString(StringRes.group15_title));
                    groupHeaderHolder.sizeView.setText(SizeFormatter.formatFileSize((Long) totalSizes.get(groupKey)));
                    groupHeaderHolder.countView.setText(context.getResources().getString(StringRes.group15_count, sizeCounts.get(groupKey)));
                }
                break;
        }
    }

    /**
     * Can be called at any time; existing click handlers read the field when clicked.
     */
    public void setListener(OnAppActionListener listener) {
        this.listener = listener;
    }

    /**
     * Update data
     */
    public void updateData(HashMap<Integer, List<AppInfo>> groupedApps,
                           LongSparseArray totalSizes) {
        // sizeCounts and the split lists are not cleared here; they are rewritten as
        // getSectionCount and getItemCountInSection run again.
        this.groupedApps = groupedApps;
        this.totalSizes = totalSizes;
        notifyDataSetChanged();
    }

    /**
     * App item ViewHolder
     */
    class AppItemHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView iconView;
        private AppCompatImageView badgeView;
        private SquareRelativeLayout containerView;

        public AppItemHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused across binds.
            iconView = itemView.findViewById(IdRes.app_icon);
            badgeView = itemView.findViewById(IdRes.app_badge);
            containerView = itemView.findViewById(IdRes.app_container);
        }
    }

    /**
     * Group header ViewHolder
     */
    class GroupHeaderHolder extends BaseGroupViewHolder {
        private TextView titleView;
        private TextView sizeView;
        private TextView countView;

        public GroupHeaderHolder(View itemView, int type) {
            super(itemView, type);
            titleView = itemView.findViewById(IdRes.group_title);
            sizeView = itemView.findViewById(IdRes.group_size);
            countView = itemView.findViewById(IdRes.group_count);
        }
    }

    /**
     * Group footer ViewHolder
     */
    class GroupFooterHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private LinearLayout footerLayout;

        public GroupFooterHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(IdRes.footer_label);
            footerLayout = itemView.findViewById(IdRes.footer_layout);
        }
    }

    /**
     * App action callback interface
     */
    public interface OnAppActionListener {
        /**
         * Click on a single app
         */
        void onAppClick(int type, AppInfo app);

        /**
         * Click on a group footer
         */
        void onFooterClick(int type);
    }
}
