package app.events;

import download.DownloadItem;

/**
 * A download item was recorded (for example a saved screenshot).
 */
public class DownloadItemEvent {
    public final DownloadItem item;

    public DownloadItemEvent(DownloadItem item) {
        this.item = item;
    }
}
