/*
 * Process-wide singleton that reports whether the app runs under scoped storage and matches paths
 * against a shared prefix string.
 */
package storage;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

public class StoragePolicy {

    private static volatile StoragePolicy instance;
    public String prefix = "";

    private StoragePolicy() {
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when several
     * threads call at once.
     */
    public static StoragePolicy getInstance() {
        if (instance == null) {
            synchronized (StoragePolicy.class) {
                if (instance == null) {
                    instance = new StoragePolicy();
                }
            }
        }
        return instance;
    }

    /**
     * True only on API 30 (R) or later, and only when the app is not in legacy external-storage
     * mode.
     */
    public boolean isScopedStorage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }

        return !Environment.isExternalStorageLegacy();
    }

    public boolean containsPrefix(String path) {
        // Null or empty paths count as matching; with the default empty prefix every path matches.
        if (TextUtils.isEmpty(path)) {
            return true;
        } else {
            return path.contains(prefix);
        }
    }

}
