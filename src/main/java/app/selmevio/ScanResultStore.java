/*
 * Holds scan results for the whole process: lists by category, sizes by key, a running total, a
 * path and a complete flag. getInstance creates the single instance lazily, using double-checked
 * locking on a volatile field. getAllItems flattens the categories one level. clearAll empties the
 * map and the sizes and clears complete, but leaves totalSize and path for resetTotalSize and
 * setPath.
 */
package app.selmevio;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanResultStore {

    private static volatile ScanResultStore instance;

    private boolean complete;

    private String path;

    private final androidx.collection.LongSparseArray<Long> sizesByKey = new androidx.collection.LongSparseArray<>();

    private final HashMap<Integer, List<? extends AppInfo>> groupedResults = new HashMap<>();

    private long totalSize;

    private List<String> pathList = new ArrayList<>();

    public static ScanResultStore getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (ScanResultStore.class) {
                if (instance == null) {
                    instance = new ScanResultStore();
                }
            }
        }
        return instance;
    }

    public void addSize(long size) {
        // Adds to the running total, which goes back to zero only through resetTotalSize.
        this.totalSize += size;
    }

    public androidx.collection.LongSparseArray<Long> getSizesByKey() {
        return sizesByKey;
    }

    public List<AppInfo> getAllItems() {
        List<AppInfo> list = new ArrayList<>();
        // HashMap values come in no set category order. Groups contribute only their children.
        for (List<? extends AppInfo> list2 : groupedResults.values()) {
            for (AppInfo t : list2) {
                if (t instanceof AppInfoGroup) {
                    list.addAll(((AppInfoGroup) t).getItems());
                } else {
                    list.add(t);
                }
            }
        }
        return list;
    }

    public HashMap<Integer, List<? extends AppInfo>> getGroupedResults() {
        return groupedResults;
    }

    public String getPath() {
        return path;
    }


    public long getTotalSize() {
        return totalSize;
    }

    public void putGroup(int category, List<? extends AppInfo> itemList) {
        // A second put for the same category replaces the earlier list.
        groupedResults.put(category, itemList);
    }

    public void putSize(int listKey, long size) {
        // The int key widens to long for the LongSparseArray, and any earlier size under that key
        // is overwritten.
        sizesByKey.put(listKey, size);
    }

    public void clearAll() {
        sizesByKey.clear();
        groupedResults.clear();
        setComplete(false);
    }

    public void resetTotalSize() {
        this.totalSize = 0;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String getFilterPath() {
        return getPath();
    }

    public void putResults(int category, List<? extends AppInfo> itemList) {
        putGroup(category, itemList);
    }

    public void putTotal(long size) {
        addSize(size);
    }

    public androidx.collection.LongSparseArray<Long> getSizeByType() {
        return getSizesByKey();
    }

    public HashMap<Integer, List<? extends AppInfo>> getResultMap() {
        return getGroupedResults();
    }
}
