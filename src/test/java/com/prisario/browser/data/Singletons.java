/*
 * Clears the static field named instance on each listed class by reflection, dropping objects
 * cached by an earlier test. Every listed class must declare that field, otherwise reset throws.
 */
package com.prisario.browser.data;

import java.lang.reflect.Field;

/** Drops the cached instance of singletons, so each test starts with its own application's state. */
final class Singletons {

    static final String[] BROWSER_DATA = {
            "app.storage2.BrowserDatabase", "app.bookmark4.BookmarkManager", "storage.StoragePolicy",
            "filesystem.StorageManager2", "download.DownloadDatabase", "download.DownloadController",
            "app.download2.DownloadManager", "app.download2.OfflinePageManager", "app.browser.util.AppPreferences"};

    private Singletons() {
    }

    static void reset() throws Exception {
        for (String name : BROWSER_DATA) {
            // Class.forName and getDeclaredField throw if a class or its instance field is
            // missing, which fails the calling test.
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
