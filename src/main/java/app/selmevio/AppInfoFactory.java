/*
 * Works on lists of AppInfo entries and AppInfoGroup groups: it sums sizes, counts, collects and
 * removes entries, and builds new unselected entries and groups. The selection filter is the same
 * everywhere: an entry is included when the all flag is set or when isFullySelected returns true.
 * Groups are expanded differently by method: sumSize does not expand them, countItems and
 * sumGroupedSize expand them one level, and collectItems recurses to any depth. The removal
 * methods change the given group list in place, refresh each touched group's selection, then drop
 * groups left empty. Most of the later methods only delegate to these under other names.
 */
package app.selmevio;

import android.content.Context;
import android.util.Log;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.List;

import app.filetools.MimeTypes;
import app.resources.StringRes;

import util.ListUtils;
import util.Logger;

public class AppInfoFactory {

    /**
     * Delegates to sumSize, so a group in the list adds its own getSize and its children are not
     * visited.
     */
    public static long getTotalSize(List<AppInfo> items, boolean onlySelected) {
        return sumSize(items, onlySelected);
    }

    public static long sumSize(List<AppInfo> items, boolean onlySelected) {
        // A list that ListUtils.size reports as empty returns 0 without iterating.
        if (ListUtils.size(items) == 0) return 0;
        long total = 0;
        for (AppInfo info : items) {
            // Example: sizes 10 (fully selected) and 20 (not). With onlySelected this gives 10;
            // without it, 30.
            if (onlySelected) {
                if (info.isFullySelected()) {
                    total += info.getSize();
                }
            } else {
                total += info.getSize();
            }
        }
        return total;
    }

    /**
     * Only children of a group are counted, never the group itself, and a group nested inside a
     * group counts as a single child. Example: [group(a selected, b not), c selected] gives 2 when
     * isAllSelect is false and 3 when it is true.
     */
    public static int countItems(final List<? extends AppInfo> itemList, boolean isAllSelect) {
        if (ListUtils.size(itemList) == 0) {
            return 0;
        }
        int result = 0;
        for (AppInfo item : itemList) {
            if (item instanceof AppInfoGroup) {
                // 如果是分组，则遍历其中的所有子项目
                AppInfoGroup group = (AppInfoGroup) item;
                for (int i = 0; i < group.getItemCount(); i++) {
                    AppInfo child = group.getItem(i);
                    // When isAllSelect is true the selection check is skipped by short-circuit.
                    if (isAllSelect || child.isFullySelected()) {
                        result++;
                    }
                }
            } else {
                if (isAllSelect || item.isFullySelected()) {
                    result++;
                }
            }
        }
        return result;
    }


    /**
     * Same one-level expansion as countItems, but it sums sizes instead of counting. With
     * isAllSelect true every item is summed whatever its selection state, as countItems counts.
     */
    public static long sumGroupedSize(List<? extends AppInfo> items, boolean isAllSelect) {
        if (ListUtils.size(items) == 0) return 0;
        long total = 0;
        for (AppInfo info : items) {
            if (info instanceof AppInfoGroup) {
                AppInfoGroup group = (AppInfoGroup) info;
                for (int i = 0; i < group.getItemCount(); i++) {
                    AppInfo inner = group.getItem(i);
                    if (isAllSelect || inner.isFullySelected()) {
                        // Sizes add into a long, so totals above the int range are kept.
                        total += inner.getSize();
                    }
                }
            } else {
                if (isAllSelect || info.isFullySelected()) {
                    total += info.getSize();
                }
            }
        }
        return total;
    }

    /**
     * The group-building methods differ only in the string resource used for the name, so they
     * need a Context for resources. createHiddenCategoryGroup also calls setLoading(false).
     */
    public static AppInfoGroup createCategoryGroup(Context appContext) {
        //新增空分组
        AppInfoGroup newGroup = new AppInfoGroup();
        newGroup.setName(appContext.getResources().getString(StringRes.item_group_title_type_zero));
        newGroup.setSelected(false);
        return newGroup;
    }

    public static AppInfo createTypeTwoInfo() {
        AppInfo type2Info = new AppInfo();
        type2Info.setSelected(false);
        type2Info.setMediaType(2);
        return type2Info;
    }

    public static AppInfo createPlaceholderInfo() {
        AppInfo placeholder = new AppInfo();
        placeholder.setSelected(false);
        placeholder.setMediaType(10087);
        return placeholder;
    }

    /**
     * The media type follows the type from the MimeTypes lookup. 1, 2 and 3 map to themselves, 6
     * maps to 10090, 5 and 7 map to 10087 (the same value as createPlaceholderInfo), and any other
     * type maps to 10089.
     */
    public static AppInfo createInfoForPath(String path) {
        AppInfo target = new AppInfo();
        target.setPath(path);
        target.setSelected(false);
        // The lookup reads the path back through getPath after setPath has stored it.
        int mimeType = MimeTypes.getMimeType(target.getPath()).type;
        if (mimeType == 3) {
            target.setMediaType(3);
        } else if (mimeType == 1) {
            target.setMediaType(1);
        } else if (mimeType == 6) {
            target.setMediaType(10090);
        } else if (mimeType == 5 || mimeType == 7) {
            target.setMediaType(10087);
        } else if (mimeType == 2) {
            target.setMediaType(2);
        } else {
            target.setMediaType(10089);
        }
        return target;
    }

    public static AppInfoGroup createHiddenCategoryGroup(final Context appContext) {
        AppInfoGroup newGroup = new AppInfoGroup();
        newGroup.setName(appContext.getResources().getString(StringRes.hide_item_title));
        newGroup.setSelected(false);
        newGroup.setLoading(false);
        return newGroup;
    }

    public static AppInfo createTypeOneInfo() {
        AppInfo type1Info = new AppInfo();
        type1Info.setSelected(false);
        type1Info.setMediaType(1);
        return type1Info;
    }

    public static AppInfoGroup createGroupForType(Context c) {
        AppInfoGroup group = new AppInfoGroup();
        group.setName(c.getResources().getString(StringRes.item_group_title_type_three));
        group.setSelected(false);
        return group;
    }

    public static AppInfoGroup createSecondaryGroup(Context c) {
        //新增空分组
        AppInfoGroup newGroup = new AppInfoGroup();
        newGroup.setName(c.getResources().getString(StringRes.item_group_title_type_seven));
        newGroup.setSelected(false);
        return newGroup;
    }

    public static AppInfo createTypeThreeInfo() {
        AppInfo type3Info = new AppInfo();
        type3Info.setSelected(false);
        type3Info.setMediaType(3);
        return type3Info;
    }

    /**
     * Matches are appended to result, which is not cleared first, so repeated calls accumulate. An
     * entry that sits in two groups is added twice.
     */
    public static void collectItems(List<? extends AppInfo> itemList, List<AppInfo> result, boolean isALlSelect) {
        if (ListUtils.size(itemList) != 0) {
            for (AppInfo item : itemList) {
                if (item instanceof AppInfoGroup) {
                    // 如果是分组，则遍历其中的所有子项目
                    collectItems(((AppInfoGroup) item).getItems(), result, isALlSelect);
                } else {
                    if (isALlSelect || item.isFullySelected()) {
                        result.add(item);
                    }
                }
            }
        }
    }


    /**
     * Returns the label field from the same MimeTypes lookup that getMimeType uses.
     */
    public static String getLabel(AppInfo appInfo) {
        return MimeTypes.getMimeType(appInfo.getPath()).label;
    }

    /**
     * A null target is skipped, apart from the debug log. Only groups that have items are touched.
     */
    public static void removeInfoFromGroups(final List<AppInfoGroup> target, final AppInfo appInfo) {
        if (Logger.DEBUG) {
            Log.e(
                "AppInfoHelper",
                "removeAllInGroup before:" + ListUtils.size(target) + " - " + countItems(target, true)
            );
        }
        if (target != null) {
            for (AppInfoGroup group : target) {
                if (group.getItemCount() > 0) {
                    List<AppInfo> i = group.getItems();
                    // List.remove(Object) drops only the first equal element in each group.
                    // Further copies of the entry stay.
                    i.remove(appInfo);
                    group.updateSelectState();
                }
            }
            //清除空列表
            ListUtils.removeIf(target, new ListUtils.Predicate<AppInfoGroup>() {
                @Override
                public boolean test(AppInfoGroup appInfoGroup) {
                    return appInfoGroup.getItemCount() == 0;
                }
            });
        }
    }

    public static void removeAllItems(List<AppInfo> target, List<AppInfo> allItem) {
        if (target != null) {
            // removeAll drops every element equal to any member of allItem. A null target is
            // ignored.
            target.removeAll(allItem);
        }
    }

    public static void removeItemsFromGroups(final List<AppInfoGroup> target, final List<AppInfo> allItem) {
        if (Logger.DEBUG) {
            Log.e(
                "AppInfoHelper",
                "removeAllInGroup before:" + ListUtils.size(target) + " - " + countItems(target, true)
            );
        }
        if (target != null) {
            for (AppInfoGroup group : target) {
                if (group.getItemCount() > 0) {
                    // Unlike removeInfoFromGroups, this removes every equal occurrence within each
                    // group.
                    group.getItems().removeAll(allItem);
                    group.updateSelectState();
                }
            }
            //清除空列表
            ListUtils.removeIf(target, new ListUtils.Predicate<AppInfoGroup>() {
                @Override
                public boolean test(AppInfoGroup appInfoGroup) {
                    return appInfoGroup.getItemCount() == 0;
                }
            });
        }
        // countItems with true counts all children, so the before and after logs show how many
        // entries went.
        if (Logger.DEBUG) {
            Log.e(
                "AppInfoHelper",
                "removeAllInGroup after:" + ListUtils.size(target) + " - " + countItems(target, true)
            );
        }
    }


    /**
     * Only top-level entries are set. A group in the list gets setSelected itself, and this code
     * does not visit its children.
     */
    public static void setAllSelected(List<? extends AppInfo> itemList, boolean isAllSelect) {
        if (ListUtils.size(itemList) != 0) {
            for (AppInfo item : itemList) {
                item.setSelected(isAllSelect);
            }
        }
    }


    /**
     * Total size of the given entries, groups expanded one level.
     */
    public static long createGroup(List<? extends AppInfo> items, boolean isAllSelect) {
        return sumGroupedSize(items, isAllSelect);
    }

    /** New unselected image entry. */
    public static AppInfo create() {
        return createTypeOneInfo();
    }

    /** New unselected video entry. */
    public static AppInfo createVideo() {
        return createTypeThreeInfo();
    }

    public static AppInfo createFromPath(String path) {
        return createInfoForPath(path);
    }

    /**
     * These aliases pass their arguments straight through, so the grouping and filter rules above
     * apply unchanged.
     */
    public static long totalSize(List<AppInfoGroup> groups, boolean isAllSelect) {
        return sumGroupedSize(groups, isAllSelect);
    }

    public static String getMimeType(AppInfo appInfo) {
        return MimeTypes.getMimeType(appInfo.getPath()).mimeType;
    }

    public static long calculateSize(List<? extends AppInfo> items, boolean isAllSelect) {
        return sumGroupedSize(items, isAllSelect);
    }

    public static void removeApps(List<AppInfoGroup> target, List<AppInfo> removed) {
        removeItemsFromGroups(target, removed);
    }

    // The clean screens call these under other names.
    public static int count(List<? extends AppInfo> items, boolean isAllSelect) {
        return countItems(items, isAllSelect);
    }

    /**
     * isAllSelect is passed through as it is, so with true this counts every entry, not only
     * selected ones.
     */
    public static int countSelected(List<? extends AppInfo> items, boolean isAllSelect) {
        return countItems(items, isAllSelect);
    }

    public static void removeApp(List<AppInfoGroup> target, AppInfo appInfo) {
        removeInfoFromGroups(target, appInfo);
    }

    /** The cleaned apps of an AppGroup event leave the groups. */
    public static void fillGroups(List<AppInfoGroup> target, List<AppInfo> cleaned) {
        removeItemsFromGroups(target, cleaned);
    }
}
