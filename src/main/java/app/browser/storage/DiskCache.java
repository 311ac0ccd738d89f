package app.browser.storage;

import java.io.File;

import util.AppContext;

/**
 * The app's cache folders on disk (internal and external cache dir).
 */
public class DiskCache {

    private static volatile DiskCache instance;

    public static DiskCache getInstance() {
        if (instance == null) {
            synchronized (DiskCache.class) {
                if (instance == null) {
                    instance = new DiskCache();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes everything below the cache folders; the folders themselves stay.
     */
    public void clearAll() {
        deleteChildren(AppContext.getInstance().getContext().getCacheDir());
        deleteChildren(AppContext.getInstance().getContext().getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
