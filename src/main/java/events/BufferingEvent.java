package events;

/**
 * Buffering progress of the playing stream, in percent.
 */
public class BufferingEvent {
    private final int percent;

    private BufferingEvent(int percent) {
        this.percent = percent;
    }

    public static BufferingEvent of(int percent) {
        return new BufferingEvent(percent);
    }

    public int getPercent() {
        return percent;
    }
}
