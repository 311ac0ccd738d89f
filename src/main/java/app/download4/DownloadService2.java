package app.download4;

import java.util.List;

/**
 * Download service contract. Tasks are addressed by the key they were enqueued or downloaded with.
 */
public interface DownloadService2 {
    void registerListener(DownloadListener listener);
    void unregisterListener(DownloadListener listener);
    void setConfig(DownloadRequest config);

    void stopAll();

    void pauseTask(String key);

    void retryTask(String key);

    void cancelAll();

    void cancelTask(String key);

    float getSpeed(String key);

    int enqueue(String key, String tag, UrlResolver resolver);

    int enqueueGroup(String groupKey, List<String> list, UrlResolver resolver);

    void download(String key, String tag, DownloadListener listener);

    /**
     * The report methods take the same key that was used to start the task.
     */
    void reportStatus(String key, int status);

    void reportSize(String key, long size, long mode);

    void reportProgress(String key, long offset, long size);

    void reportError(String key, int errorMessage);
}
