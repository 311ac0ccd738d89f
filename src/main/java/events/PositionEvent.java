package events;

/**
 * Posted as playback advances, with the position in milliseconds.
 */
public class PositionEvent extends PlayerEvent {
    private final int position;
    private final int duration;

    public PositionEvent(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
