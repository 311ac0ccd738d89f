/*
 * Callback that receives progress sizes reported for one tag.
 */
package app.download;

public interface ProgressListener {
    void onProgress(String tag, long size, long totalSize);
}
