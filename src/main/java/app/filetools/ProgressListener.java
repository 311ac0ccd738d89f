/*
 * Callback that receives a progress value as a long.
 */
package app.filetools;

public interface ProgressListener {
    void onProgress(long progress);
}
