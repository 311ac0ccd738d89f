/*
 * Wraps one download item in a public field that can be reassigned.
 */
package app.data2;

import download.DownloadItem;

public class ObjectHolder {
    public DownloadItem target;

    public ObjectHolder(DownloadItem item) {
        target = item;
    }
}
