package downloader;

import resource.DownloadHelper;

/**
 * Registry of the screens following shop downloads (see DownloadHelper): a listener registered
 * with a key hears about that download only, one registered without a key about all.
 */
public class DownloadListeners {

    public static void register(DownloadListener listener) {
        DownloadHelper.addGlobalListener(listener);
    }

    public static void addListener(DownloadListener listener) {
        DownloadHelper.addGlobalListener(listener);
    }

    public static void register(String key, DownloadListener listener) {
        DownloadHelper.addListener(key, listener);
    }

    public static void addListener(String key, DownloadListener listener) {
        DownloadHelper.addListener(key, listener);
    }

    public static void download(String key, DownloadListener listener) {
        DownloadHelper.addListener(key, listener);
    }

    public static void unregister(DownloadListener listener) {
        DownloadHelper.removeListener(listener);
    }

    public static void removeListener(DownloadListener listener) {
        DownloadHelper.removeListener(listener);
    }

    public static void clearAll() {
        DownloadHelper.clearListeners();
    }
}
