/*
 * Null-tolerant wrappers over AppInfoFactory's list helpers: when a list argument is null, each
 * method does nothing or returns 0; otherwise it passes the lists straight through.
 */
package scanner;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.List;

import app.selmevio.AppInfoFactory;

/**
 * Selection and removal helpers over scan result lists.
 */
public class AppInfoUtil {

    public static void setSelected(List<? extends AppInfo> items, boolean selected) {
        if (items != null) {
            AppInfoFactory.setAllSelected(items, selected);
        }
    }

    /**
     * Nothing is removed unless both lists are non-null.
     */
    public static void removeItems(List<AppInfo> target, List<AppInfo> removed) {
        if (target != null && removed != null) {
            AppInfoFactory.removeAllItems(target, removed);
        }
    }

    public static void removeGroupItems(List<AppInfoGroup> target, List<AppInfo> removed) {
        if (target != null && removed != null) {
            AppInfoFactory.removeItemsFromGroups(target, removed);
        }
    }

    /**
     * isAllSelect is passed through unchanged, and a null list counts as 0 items.
     */
    public static int getSelectedCount(List<? extends AppInfo> items, boolean isAllSelect) {
        return items == null ? 0 : AppInfoFactory.countItems(items, isAllSelect);
    }

    public static long getSelectedSize(List<? extends AppInfo> items, boolean isAllSelect) {
        // A null list gives size 0 instead of an exception.
        return items == null ? 0 : AppInfoFactory.sumGroupedSize(items, isAllSelect);
    }
}
