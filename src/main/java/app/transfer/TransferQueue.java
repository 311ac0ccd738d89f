/*
 * Process-wide singleton holding a list of media items and a list of download files, plus
 * listeners that are told the new size whenever either list changes. Every mutation runs under one
 * shared monitor and calls the listeners while still holding it. reset empties everything and
 * drops the singleton, so the next getInstance builds a new queue.
 */
package app.transfer;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

/**
 * 传输队列 — 单例持有下载文件和媒体文件列表。
 */
public class TransferQueue {
    private static volatile TransferQueue instance;
    /**
     * Serves only as a monitor, and every list and listener mutation synchronizes on it.
     */
    private final int[] lock = new int[2];
    private List<MediaItem> mediaItems = new ArrayList<>();
    private List<DownloadFile> downloadFiles = new ArrayList<>();
    private List<ProgressListener> listeners = new ArrayList<>();

    public interface ProgressListener {
        void onProgressChanged(int count);
    }

    private TransferQueue() {
    }

    /**
     * Double-checked locking with volatile on instance.
     */
    public static TransferQueue getInstance() {
        if (instance == null) {
            synchronized (TransferQueue.class) {
                if (instance == null) {
                    instance = new TransferQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Callers hold the lock. The count is the size of whichever list changed, so the value alone
     * does not tell downloads from media items. A listener that adds or removes listeners inside
     * its callback changes this list mid-iteration and raises ConcurrentModificationException.
     */
    private void notifyListeners(int count) {
        for (ProgressListener listener : this.listeners) {
            listener.onProgressChanged(count);
        }
    }

    public void addDownload(DownloadFile file) {
        synchronized (this.lock) {
            this.downloadFiles.add(file);
            notifyListeners(ListUtils.size(this.downloadFiles));
        }
    }

    public void addListener(ProgressListener listener) {
        synchronized (this.lock) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        synchronized (this.lock) {
            this.listeners.remove(listener);
        }
    }

    public void addMediaItem(MediaItem item) {
        synchronized (this.lock) {
            this.mediaItems.add(item);
            notifyListeners(ListUtils.size(this.mediaItems));
        }
    }

    public void clearDownloads() {
        synchronized (this.lock) {
            this.downloadFiles.clear();
            notifyListeners(ListUtils.size(this.downloadFiles));
        }
    }

    public void clearMediaItems() {
        synchronized (this.lock) {
            this.mediaItems.clear();
            notifyListeners(ListUtils.size(this.mediaItems));
        }
    }

    /**
     * Returns the live internal list, not a copy, so reads and writes through it skip the lock and
     * the listeners; getMediaItems works the same way.
     */
    public List<DownloadFile> getDownloadFiles() {
        return this.downloadFiles;
    }

    public List<MediaItem> getMediaItems() {
        return this.mediaItems;
    }

    public void removeDownload(DownloadFile file) {
        synchronized (this.lock) {
            // Removes the first element equal to file, and listeners are notified even when
            // nothing was removed.
            this.downloadFiles.remove(file);
            notifyListeners(ListUtils.size(this.downloadFiles));
        }
    }

    public void removeMediaItem(MediaItem item) {
        synchronized (this.lock) {
            this.mediaItems.remove(item);
            notifyListeners(ListUtils.size(this.mediaItems));
        }
    }

    /**
     * Runs under the lock and also drops all listeners.
     */
    public void reset() {
        // No listener hears of this clear, and a reference to the old instance kept elsewhere
        // stays usable while getInstance hands out a fresh one.
        synchronized (this.lock) {
            this.mediaItems.clear();
            this.downloadFiles.clear();
            this.listeners.clear();
            instance = null;
        }
    }

    public void setDownloadFiles(List<DownloadFile> files) {
        synchronized (this.lock) {
            // Replaces the contents in place, so references from getDownloadFiles see the new
            // items; a null argument throws after the clear has already run.
            this.downloadFiles.clear();
            this.downloadFiles.addAll(files);
            notifyListeners(ListUtils.size(this.downloadFiles));
        }
    }

    public void setMediaItems(List<MediaItem> items) {
        synchronized (this.lock) {
            this.mediaItems.clear();
            this.mediaItems.addAll(items);
            notifyListeners(ListUtils.size(this.mediaItems));
        }
    }
}
