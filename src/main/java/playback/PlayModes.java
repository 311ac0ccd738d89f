package playback;

/**
 * The play modes the gallery player starts with.
 */
public class PlayModes {

    /** The mode a new list starts in: play the list once. */
    public static PlayMode defaultMode() {
        return new PlayMode(2);
    }

    /** The mode reported while none is set: stop after the video. */
    public static PlayMode fallbackMode() {
        return new PlayMode(0);
    }
}
