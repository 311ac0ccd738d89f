/*
 * Callbacks for a download key: start, progress as offset of size, and end with an int code.
 */
package app.download4;

public interface DownloadListener {
    void onProgress(String key, long offset, long size);
    void onStart(String key);
    void onEnd(String key,int error);
}
