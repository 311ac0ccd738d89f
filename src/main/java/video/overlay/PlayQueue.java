/*
 * Holds one process-wide list of media items, created lazily by getInstance, along with an
 * optional listener that hears about single adds and removals. Callers can total the items'
 * lengths or sizes, read the live list, and reset everything, which also drops the listener.
 */
package video.overlay;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

public class PlayQueue {

    private List<MediaItem> items = new ArrayList<>();
    private List<MediaSet> sets = new ArrayList<>();
    private boolean active = false;
    private static PlayQueue instance;
    private PlayQueueListener listener;


    public interface PlayQueueListener {
        void removeItem(MediaItem mediaItem);

        void addItem(MediaItem mediaItem);
    }

    private PlayQueue() {
    }

    public static PlayQueue getInstance() {
        // With double-checked locking, only callers that find no instance take the lock.
        if (instance == null) {
            synchronized (PlayQueue.class) {
                if (instance == null) {
                    instance = new PlayQueue();
                }
            }
        }
        return instance;
    }

    public void addItem(MediaItem mediaItem) {
        this.items.add(mediaItem);
        if (this.listener != null) {
            this.listener.addItem(mediaItem);
        }
    }

    public long getTotalDuration() {
        List<MediaItem> list = this.items;
        long duration = 0;
        // An empty list gives 0. Otherwise the lengths add up in a long, so the total does not
        // wrap the way an int sum could.
        if (ListUtils.isEmpty(list)) {
            return 0;
        }
        for (MediaItem videoItem : list) {
            duration += videoItem.getLength();
        }
        return duration;
    }

    public void clear() {
        this.items.clear();
    }

    public List<MediaItem> getItemList() {
        return this.items;
    }

    public void remove(MediaItem videoItem) {
        // The listener is told even when the item was not in the list, because the result of
        // remove is ignored.
        this.items.remove(videoItem);
        if (this.listener != null) {
            this.listener.removeItem(videoItem);
        }
    }

    /**
     * Bulk add and clear don't notify the listener, unlike addItem and remove.
     */
    public void addAll(List<MediaItem> list) {
        this.items.addAll(list);
    }

    /** The picked items (the live list, like getItemList). */
    public List<MediaItem> getItems() {
        return this.items;
    }

    public void clearItems() {
        clear();
    }

    public void addItems(List<MediaItem> list) {
        addAll(list);
    }

    /** Bytes of all picked items. */
    public long getTotalSize() {
        long size = 0;
        for (MediaItem item : this.items) {
            size += item.getSize();
        }
        return size;
    }

    public void setListener(PlayQueueListener listener) {
        this.listener = listener;
    }

    /**
     * Besides emptying the items, this drops the sets and the listener, so a later addItem
     * notifies no one until setListener runs again.
     */
    public void reset() {
        this.active = false;
        this.items.clear();
        this.sets.clear();
        this.listener = null;
    }


}
