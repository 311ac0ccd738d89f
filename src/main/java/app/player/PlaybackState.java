/*
 * Holds a snapshot of the current item, its position, duration, render target and ready and
 * pending flags, and reads and writes each of these under one lock. Setting an item resets the
 * position to -1, which marks that no position is known.
 */
package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

public class PlaybackState {
    private MediaItem mediaItem;
    private int position = -1;
    private RenderTarget target;
    private boolean ready;
    private float volume = 1.0f;
    private final byte[] lock = new byte[0];
    private boolean pending = true;
    private long duration;

    public RenderTarget getTarget() {
        synchronized (this.lock) {
            return target;
        }
    }

    public MediaItem getMediaItem() {
        synchronized (this.lock) {
            return mediaItem;
        }
    }

    public int getPosition() {
        synchronized (this.lock) {
            return position;
        }
    }

    public boolean isReady() {
        synchronized (this.lock) {
            return ready;
        }
    }

    /**
     * Checks outside the lock and writes only when a position is set.
     */
    public void clearPosition() {
        if (position != -1) {
            synchronized (this.lock) {
                position = -1;
            }
        }
    }

    public void setDuration(long duration) {
        synchronized (this.lock) {
            this.duration = duration;
        }
    }

    public void setTarget(RenderTarget target) {
        synchronized (this.lock) {
            this.target = target;
        }
    }

    /**
     * Also sets the ready and pending flags and floors the duration at 1, so a null item or a zero
     * duration gives 1.
     */
    public void setMediaItem(MediaItem item) {
        synchronized (this.lock) {
            this.mediaItem = item;
            position = -1;
            ready = true;
            pending = true;
            this.duration = Math.max(1, item != null ? item.getDuration() : 0);
        }
    }

    public void setReady(boolean ready) {
        synchronized (this.lock) {
            this.ready = ready;
        }
    }

    public void setPending(boolean ready) {
        synchronized (this.lock) {
            pending = ready;
        }
    }

    /**
     * Clamps to the item's duration, e.g. 5000 with a 3000 duration stores 3000; the call is
     * ignored when there is no item or its id is -1.
     */
    public void setPosition(int position) {
        synchronized (this.lock) {
            if (mediaItem != null) {
                if (mediaItem.getId() != -1) {
                    this.position = Math.min(position, mediaItem.getDuration());
                }
            }
        }
    }
}
