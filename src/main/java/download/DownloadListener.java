package download;

/** Follows the download of one theme picture, keyed by its download name. Status 1 is success, 0 failure. */
public interface DownloadListener {
    void onStart(String name);

    void onProgress(String name, long downloaded, long total);

    void onFinish(String name, int status);
}
