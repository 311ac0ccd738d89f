package event;

/**
 * Posted on the event bus when the subtitle time offset changed; the players redraw the subtitle
 * at the current position.
 */
public class SubtitleOffsetEvent {
    public static SubtitleOffsetEvent of() {
        return new SubtitleOffsetEvent();
    }
}
