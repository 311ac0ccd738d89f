/*
 * Immutable event holding a single flag, set through of because the constructor is private, that
 * tells subscribers whether playback is running.
 */
package events;

/**
 * Posted when playback starts or stops.
 */
public class PlayingEvent extends PlayerEvent {
    private final boolean playing;

    private PlayingEvent(boolean playing) {
        this.playing = playing;
    }

    public static PlayingEvent of(boolean playing) {
        return new PlayingEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
