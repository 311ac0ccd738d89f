/*
 * Callbacks that MediaPlayerCore calls, with integer state codes, for preparation, playback
 * results, seeking and buffering.
 */
package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

public interface PlayerEventListener {
    void onSeekComplete(MediaItem item);

    void onPlaybackStateChanged(MediaItem item, int state);

    void onPrepareStarted(MediaItem item, int state, int duration);

    void onBufferingUpdate(MediaItem item, int position);
}
