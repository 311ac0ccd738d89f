package downloader;

/**
 * Follows one download started with DownloadListeners.start, keyed by the request URL. Status on
 * finish: 0 done, 1 network failure, 2 storage failure, 3 cancelled.
 */
public interface TaskListener {
    void onTaskStarted(String url);

    void onTaskProgress(String url, long soFarBytes, long totalSize);

    void onTaskFinished(String url, int status);
}
