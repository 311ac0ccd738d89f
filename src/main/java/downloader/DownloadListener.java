package downloader;

/**
 * Follows the download of one shop resource or group, keyed by its URL or group name. Status
 * 0 means done, 1 a network failure, 2 a storage failure. The screens of the editor name these
 * callbacks differently; DownloadHelper calls every name, and each screen overrides the ones it
 * uses.
 */
public interface DownloadListener {
    default void onDownloadStart(String key) {
    }

    default void onDownloadStarted(String key) {
    }

    default void onStart(String key) {
    }

    default void onDownloadProgress(String key, long current, long total) {
    }

    default void onProgress(String key, long current, long total) {
    }

    default void onDownloadFinish(String key, int status) {
    }

    default void onDownloadEnd(String key, int status) {
    }

    default void onDownloadStateChanged(String key, int status) {
    }

    /** The download ended: 0 done, 1 network failure, 2 storage failure. */
    default void onStateChanged(String key, int status) {
    }

    default void onComplete(String key, int status) {
    }

    default void onFinish(String key, int status) {
    }
}
