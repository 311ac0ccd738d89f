/*
 * Bundles what BassPlayer reports when an item finishes: the item, whether the engine was ready at
 * that moment, and an error code in which any non-zero value counts as an error. It is built
 * through create and read by the listener on the main thread.
 */
package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

public class CompleteInfo {
    private boolean playingWhenComplete;
    private int error;
    private MediaItem mMediaItem;

    public static CompleteInfo create(MediaItem mediaItem, boolean playingWhenComplete, int error) {
        CompleteInfo completeInfo = new CompleteInfo();
        completeInfo.setPlayingWhenComplete(playingWhenComplete);
        completeInfo.setError(error);
        completeInfo.setMediaItem(mediaItem);
        return completeInfo;
    }

    public int getError() {
        return error;
    }

    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    public boolean hasError() {
        // 0 means a normal end; any other code, for example 3, gives true.
        return error != 0;
    }

    public boolean isPlayingWhenComplete() {
        return playingWhenComplete;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
    }

    public void setPlayingWhenComplete(boolean playingWhenComplete) {
        this.playingWhenComplete = playingWhenComplete;
    }

    @Override
    public String toString() {
        // Reads getPath() on the item, so this needs a non-null item.
        return "CompleteInfo{isPlayingWhenComplete=" + playingWhenComplete + ", error=" + error + ", mMediaItem=" + mMediaItem.getPath() + "}";
    }
}
