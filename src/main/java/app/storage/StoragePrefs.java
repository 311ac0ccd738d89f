package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Remembers the SAF tree granted for the SD card. Only the tree id (the part after the tree
 * prefix, e.g. "1234-5678%3A") is stored; getTreeUri rebuilds the full URI from it.
 */
public class StoragePrefs {
    public static final String TREE_PREFIX = "content://com.android.externalstorage.documents/tree/";
    private static StoragePrefs instance;
    private final SharedPreferences prefs;

    private StoragePrefs() {
        prefs = AppContext.getInstance().getContext().getSharedPreferences("storage_prefs", Context.MODE_PRIVATE);
    }

    public static StoragePrefs getInstance() {
        if (instance == null) {
            synchronized (StoragePrefs.class) {
                if (instance == null) {
                    instance = new StoragePrefs();
                }
            }
        }
        return instance;
    }

    public String getTreeId() {
        return prefs.getString("tree_id", "");
    }

    public void setTreeId(String treeId) {
        prefs.edit().putString("tree_id", treeId).apply();
    }

    /**
     * Empty when no tree was granted.
     */
    public String getTreeUri() {
        String treeId = getTreeId();
        return treeId == null || treeId.isEmpty() ? "" : TREE_PREFIX + treeId;
    }
}
