/*
 * Reads and writes two storage settings in the private preferences file ijs_sp_data: the picked
 * external folder URI, empty by default, and whether it is in use, false by default. Writes use
 * apply, so memory updates at once and the disk write is queued.
 */
package app.storage3;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * 存储Uri相关的SharedPreferences管理器
 * 单例模式，统一管理外部存储Uri相关的偏好设置
 */
public class StorageUriPrefs {
    private final SharedPreferences prefs;
    private static StorageUriPrefs instance;

    private StorageUriPrefs() {
        // The application must be set in AppContext before the first getInstance.
        prefs = AppContext.getInstance().getApplication().getSharedPreferences("ijs_sp_data", Context.MODE_PRIVATE);
    }

    public static StorageUriPrefs getInstance() {
        if (instance == null) {
            synchronized (StorageUriPrefs.class) {
                if (instance == null) {
                    instance = new StorageUriPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * 获取外置存储Uri
     */
    public String getExternalSdcardUri() {
        return prefs.getString("external_sdcard_uri", "");
    }

    /**
     * 检查SD存储是否启用
     */
    public boolean isSdStorageEnabled() {
        return prefs.getBoolean("sd_storage_enable", false);
    }

    /**
     * 设置SD存储启用状态
     */
    public void setSdStorageEnabled(boolean enabled) {
        prefs.edit().putBoolean("sd_storage_enable", enabled).apply();
    }

    /**
     * 设置外置存储Uri
     */
    public void setExternalSdcardUri(String uri) {
        prefs.edit().putString("external_sdcard_uri", uri).apply();
    }

    /** True when downloads go to the folder picked through the document tree (SAF). */
    public boolean isCustomUri() {
        // Reads the same key as isSdStorageEnabled.
        return isSdStorageEnabled();
    }

    /**
     * Alias of setSdStorageEnabled, writing the key isCustomUri reads.
     */
    public void setScopedStorage(boolean customUri) {
        setSdStorageEnabled(customUri);
    }

    /**
     * Alias of getExternalSdcardUri.
     */
    public String getStorageUri() {
        return getExternalSdcardUri();
    }
}
