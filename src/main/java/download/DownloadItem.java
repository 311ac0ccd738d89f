/*
 * Holds the state of one download as shared by DownloadHandle, DownloadController and the database
 * row, with equality and hash by tag alone.
 */
package download;

import java.io.Serializable;

/**
 * One download task and its progress, as kept in DownloadDatabase. Status: 0 none, 1 waiting,
 * 2 loading, 3 paused, 4 error, 5 finished.
 */
public class DownloadItem implements Serializable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public String title;
    public String type;
    public float fraction;
    public long totalSize;
    public long currentSize;
    /**
     * The transient fields speed, exception and request are left out of Java serialization and of
     * the database row, so a restored item starts with zero speed, no error and no request.
     */
    public transient long speed;
    public int status;
    public int priority;
    public long date;
    public long lastModified;
    public int fileType;
    public Serializable extra;
    public transient Throwable exception;
    public transient FileRequest<?> request;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadItem)) {
            return false;
        }
        // Two items with null tags are equal only when they are the same object.
        return tag != null && tag.equals(((DownloadItem) o).tag);
    }

    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DownloadItem{tag=" + tag + ", url=" + url + ", filePath=" + filePath + ", fraction=" + fraction
                + ", totalSize=" + totalSize + ", currentSize=" + currentSize + ", status=" + status + "}";
    }
}
