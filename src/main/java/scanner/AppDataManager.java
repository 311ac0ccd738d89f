/*
 * Keeps a reference-counted cache of the installed non-system apps for the scan screens. The first
 * attach() starts a background load on the I/O pool that fills appInfoList, and the matching last
 * detach() empties it. Readers get a copy of the list, or its summed size, under the same lock the
 * loader uses, so they see the old or the new contents but never a half-filled list. It also
 * stores the external-storage flag and path, and forwards the path to ScanResultStore when it is
 * set.
 */
package scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.concurrent.ThreadPools;
import app.selmevio.ScanResultStore;
import util.AppContext;

/**
 * Holds the installed user apps (name, package, apk path and size) for the scan overview, and
 * where the external storage is.
 */
public class AppDataManager {

    private static final AppDataManager INSTANCE = new AppDataManager();

    private final List<AppInfo> appInfoList = new ArrayList<>();
    private boolean hasExternalStorage;
    private String externalStoragePath;
    /**
     * Counts attach() calls not yet matched by detach(); only the step from 0 to 1 loads, and only
     * the step from 1 to 0 clears.
     */
    private int attachCount;

    public static AppDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first attach loads the installed apps in the background.
     */
    public void attach() {
        synchronized (this) {
            // Post-increment: the first caller sees 0 and goes on to load, while a second screen
            // attaching sees 1 and returns, reusing the list.
            if (attachCount++ > 0) {
                return;
            }
        }
        final Context context = AppContext.getInstance().getContext();
        // The count has already been raised here, so later attach() calls also skip loading until
        // detach() brings the count back to 0.
        if (context == null) {
            return;
        }
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The package query and the apk size reads run outside the lock; only the swap
                // into appInfoList is synchronized.
                List<AppInfo> apps = loadApps(context);
                synchronized (AppDataManager.this) {
                    appInfoList.clear();
                    appInfoList.addAll(apps);
                }
            }
        });
    }

    public synchronized void detach() {
        // The attachCount > 0 check stops an extra detach() from driving the count negative.
        if (attachCount > 0 && --attachCount == 0) {
            appInfoList.clear();
        }
    }

    private static List<AppInfo> loadApps(Context context) {
        List<AppInfo> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps and entries without an apk path are skipped. The size is the length of
            // sourceDir alone, and File.length() gives 0 for a file it cannot read.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.sourceDir == null) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName(String.valueOf(info.loadLabel(pm)));
            appInfo.setPackageName(info.packageName);
            appInfo.setPath(info.sourceDir);
            appInfo.setSize(new File(info.sourceDir).length());
            result.add(appInfo);
        }
        return result;
    }

    public synchronized List<AppInfo> getAppInfoList() {
        // A copy, so callers can iterate it while a background load replaces the contents.
        return new ArrayList<>(appInfoList);
    }

    public synchronized long getTotalSize() {
        long total = 0;
        for (AppInfo info : appInfoList) {
            total += info.getSize();
        }
        return total;
    }

    public boolean hasExternalStorage() {
        return hasExternalStorage;
    }

    public void setHasExternalStorage(boolean hasExternalStorage) {
        this.hasExternalStorage = hasExternalStorage;
    }

    public String getExternalStoragePath() {
        return externalStoragePath;
    }

    /** The scanners keep the files under this path apart, for the storage page (ScanResultStore's filter path). */
    public void setExternalStoragePath(String externalStoragePath) {
        this.externalStoragePath = externalStoragePath;
        // Setting the path also updates ScanResultStore, so it has to be set before any scan that
        // filters on it.
        ScanResultStore.getInstance().setPath(externalStoragePath);
    }
}
