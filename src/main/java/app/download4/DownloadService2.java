/*
 * Contract of the service behind DownloadListeners. It covers listener registration, starting and
 * cancelling tasks, and progress and state queries by key or by group. It also holds the notify
 * and onChild hooks through which task start, progress and end are reported.
 */
package app.download4;

import java.util.List;

public interface DownloadService2 {
    void registerListener(DownloadListener listener);
    void unregisterListener(DownloadListener listener);
    void start(DownloadRequest request);

    void detachAllListeners();

    void notifyStart(String key);

    void onChildStart(String key);

    void cancelAll();

    void cancelTask(String key);

    float getProgress(String key);

    int getState(String key, String tag, UrlResolver resolver);

    int getGroupState(String groupKey, List<String> list, UrlResolver resolver);

    void attachListener(String key, String tag, DownloadListener listener);

    /**
     * The notify and onChild methods take the same key that was used to start the task.
     */
    void notifyEnd(String key, int status);

    void notifyProgress(String key, long downloaded, long total);

    void onChildProgress(String key, long offset, long size);

    void onChildEnd(String key, int result);
}
