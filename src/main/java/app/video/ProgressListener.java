/*
 * Progress as a fraction from 0 to 1, then the result path, or null on failure.
 */
package app.video;

public interface ProgressListener {
    void onProgress(float progress);

    void onFinished(String path);
}
