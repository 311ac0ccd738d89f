/*
 * Follows one url for a tag: callbacks whose tag is not this url are ignored, and matching ones
 * are published under this handler's tag to the optional listener and the manager. onChildStart
 * sets state 2, and onChildEnd sets state 3 and stores the result. onProgress adds each reported
 * size to downloadedBytes and keeps the first nonzero total it sees.
 */
package app.download;

import java.util.List;

import app.download4.DownloadService2;
import util.ListUtils;

public class UrlProgressHandler extends DownloadTagState {
    private final String url;

    public UrlProgressHandler(final DownloadService2 manager, final String tag, String url) {
        super(manager,tag);
        this.url = url;
    }

    @Override
    public List<String> getDependentTags() {
        // The single url this handler tracks is its only dependency.
        return ListUtils.asList(url);
    }

    @Override
    public void onProgress(String tag, long size, long totalSize) {
        if (this.url.equals(tag)) {
            // Sizes are summed. Example: reports of 400 and then 700 with a total of 1000 give
            // 400, then 1100, which is cut to 1000 below.
            downloadedBytes += size;
            // The total is taken from the first report only while it is still zero; if that total
            // is also zero, the cap below resets downloadedBytes to 0.
            if (this.totalBytes == 0) {
                this.totalBytes = totalSize;
            }
            // Never report more than the known total
            if (this.downloadedBytes > this.totalBytes) {
                this.downloadedBytes = this.totalBytes;
            }
            if (listener != null) {
                // The listener gets this report's raw totalSize, while the manager gets the stored
                // totalBytes.
                listener.onProgress(this.tag, this.downloadedBytes, totalSize);
            }
            this.manager.notifyProgress(this.tag, this.downloadedBytes, this.totalBytes);
        }
    }

    @Override
    public boolean dependsOn(String tag) {
        return this.url.equals(tag);
    }

    @Override
    public void onChildEnd(String tag, int result) {
        if (this.url.equals(tag)) {
            this.state = 3;
            this.result = result;
            if (listener != null) {
                this.listener.onEnd(this.tag, this.result);
            }
            this.manager.notifyEnd(this.tag, this.result);
        }
    }

    @Override
    public void onChildStart(String tag) {
        if (this.url.equals(tag)) {
            this.state = 2;
            if (listener != null) {
                listener.onStart(this.tag);
            }
            this.manager.notifyStart(this.tag);
        }
    }
}
