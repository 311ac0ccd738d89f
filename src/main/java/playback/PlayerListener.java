package playback;

import events.PlayerEvent;
import events.PositionEvent;

/**
 * Receives what the PlaybackController does (videoplayer.PlayerManager).
 */
public interface PlayerListener {

    void setPlaying(boolean playing);

    /** The current video finished. */
    void playNextOrSkip();

    void postEvent(PlayerEvent e);

    void onEvent(PositionEvent e);

    void onError(PlayerError e);

    void postScreenEvent(boolean fullScreen);
}
