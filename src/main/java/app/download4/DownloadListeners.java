/*
 * Static entry point for downloads that forwards to one process-wide DownloadService2, created
 * lazily as a DownloadManager. Most calls create the service if needed, but the detach and cancel
 * helpers don't. add and remove instead forward a separate listener type to remote.ThemeDownloader
 * and never touch the service.
 */
package app.download4;

import java.util.List;

import app.download.DownloadManager;

/**
 * Holder, 确保在需要时才初始化
 */
public class DownloadListeners {

    /**
     * Marked volatile so that a thread seeing a non-null instance also sees it fully built, which
     * the double-checked lock in getService relies on.
     */
    private static volatile DownloadService2 instance;

    /**
     * 全局获取唯一实例的方法 (线程安全的懒加载模式)
     * @return DownloadManager 实例
     */
    public static DownloadService2 getService() {
        // The unlocked check skips synchronizing once the instance exists. The second check inside
        // the lock stops two threads that both saw null from creating two services.
        if (instance == null) {
            synchronized (DownloadListeners.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /** Theme picture downloads (remote.ThemeDownloader) report to these listeners as well. */
    public static void add(download.DownloadListener listener) {
        remote.ThemeDownloader.addListener(listener);
    }

    public static void remove(download.DownloadListener listener) {
        remote.ThemeDownloader.removeListener(listener);
    }

    public static void registerListener(DownloadListener listener) {
        getService().registerListener(listener);
    }

    public static void start(DownloadRequest request) {
        getService().start(request);
    }
    public static void unregisterListener(DownloadListener listener) {
        getService().unregisterListener(listener);
    }
    public static void detachAllListeners() {
        // The detach and cancel helpers do nothing before the service exists, so they never create
        // it.
        if (instance != null) {
            getService().detachAllListeners();
        }
    }

    public static void cancelAll() {
        if (instance != null) {
            getService().cancelAll();
        }
    }

    public static void cancelTask(String key) {
        if (instance != null) {
            getService().cancelTask(key);
        }
    }


    public static int getState(String key, UrlResolver resolver) {
        // The key is passed as both the key and the tag argument.
        return getService().getState(key, key, resolver);
    }

    public static void attachListener(String key,String url, DownloadListener listener){
        getService().attachListener(key,url, listener);
    }

    public static void attachListener(String key, DownloadListener listener) {
        // Attaches without a URL by passing null for it.
        attachListener(key,null, listener);
    }
    public static int getGroupState(String groupKey, List<String> urls, UrlResolver resolver) {
        return getService().getGroupState(groupKey, urls, resolver);
    }

}
