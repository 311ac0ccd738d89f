package app.event;

/**
 * Posted by the gallery settings when auto-play or confirm-delete changed; each create() call
 * returns a new instance.
 */
public class PlaybackChangedEvent {

    private PlaybackChangedEvent() {
    }

    public static PlaybackChangedEvent create() {
        return new PlaybackChangedEvent();
    }
}
