/*
 * Groups AppInfo entries under an int type fixed at construction, with a count and total size that
 * callers set separately; adding apps never updates either.
 */
package app.clean.event;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGroup {

    private final List<AppInfo> apps;
    private final int type;
    private int count;
    private long totalSize;

    public AppGroup(int type) {
        this.type = type;
        apps = new ArrayList<>();
    }

    public void addApp(AppInfo appInfo) {
        apps.add(appInfo);
    }

    public void addApps(List<AppInfo> appInfoList) {
        apps.addAll(appInfoList);
    }

    public int getCount() {
        return count;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    /**
     * Returns the same live list as getApps, so a change made through either is seen by both.
     */
    public List<AppInfo> getCleanedList() {
        return apps;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

}
