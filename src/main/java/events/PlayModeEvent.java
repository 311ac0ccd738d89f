package events;

import playback.PlayMode;

/**
 * Posted when the play mode (single, list, loop...) changed.
 */
public class PlayModeEvent extends PlayerEvent {
    private final PlayMode mode;

    private PlayModeEvent(PlayMode mode) {
        this.mode = mode;
    }

    public static PlayModeEvent of(PlayMode mode) {
        return new PlayModeEvent(mode);
    }

    public PlayMode getMode() {
        return mode;
    }
}
