package app.download4;

/**
 * Every callback carries the request key, so one listener can follow several downloads.
 */
public interface DownloadListener {
    void onProgress(String key, long offset, long size);
    void onComplete(String key);
    void onError(String key,int error);
}
