package download;

import java.io.File;

/**
 * Listener of one download, registered on a DownloadHandle under a tag. Callbacks run on the
 * main thread.
 */
public abstract class DownloadCallback {

    public final Object tag;

    public DownloadCallback(Object tag) {
        this.tag = tag;
    }

    public void onStart(DownloadItem item) {
    }

    public void onProgress(DownloadItem item) {
    }

    public void onError(DownloadItem item) {
    }

    public void onFinish(File file, DownloadItem item) {
        onFinish(item);
    }

    public void onFinish(DownloadItem item) {
    }

    public void onRemove(DownloadItem item) {
    }
}
