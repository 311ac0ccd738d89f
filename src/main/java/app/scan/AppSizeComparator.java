/*
 * Orders apps by size with the largest first: compare returns -1 when the first app is bigger, 1
 * when it is smaller and 0 when the sizes are equal.
 */
package app.scan;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.Comparator;

public class AppSizeComparator implements Comparator<AppInfo> {
    public AppSizeComparator() {
    }

    @Override // java.util.Comparator
    public int compare(AppInfo appInfo, AppInfo appInfo2) {
        if (appInfo.getSize() > appInfo2.getSize()) {
            return -1;
        }
        if (appInfo.getSize() < appInfo2.getSize()) {
            return 1;
        }
        return 0;
    }
}
