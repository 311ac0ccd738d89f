/*
 * Holds three values: create() passes its numbers straight to the constructor, and the getters
 * return them unchanged. progress is stored as given and not derived from the byte counts; 512 of
 * 2048 bytes reads as 25 only if the caller passes 25.
 */
package app.event;

/**
 * Row payload of the downloading list: bytes received, total bytes and the whole percent.
 */
public class ProgressEvent {
    private final long completedBytes;
    private final long totalSize;
    private final int progress;

    private ProgressEvent(long completedBytes, long totalSize, int progress) {
        this.completedBytes = completedBytes;
        this.totalSize = totalSize;
        this.progress = progress;
    }

    public static ProgressEvent create(long completedBytes, long totalSize, int progress) {
        return new ProgressEvent(completedBytes, totalSize, progress);
    }

    public long getCompletedBytes() {
        return completedBytes;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getProgress() {
        return progress;
    }
}
