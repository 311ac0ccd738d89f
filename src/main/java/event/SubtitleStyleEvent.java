package event;

/**
 * Posted on the event bus when a subtitle style setting changed; the players re-read the style.
 */
public class SubtitleStyleEvent {

    public static SubtitleStyleEvent of() {
        return new SubtitleStyleEvent();
    }

    public static SubtitleStyleEvent create() {
        return new SubtitleStyleEvent();
    }
}
