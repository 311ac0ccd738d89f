package app.event;

/**
 * Pause every running download (pause true) or start the stopped ones again (pause false).
 */
public class TogglePauseEvent {
    private final boolean pause;

    private TogglePauseEvent(boolean pause) {
        this.pause = pause;
    }

    public static TogglePauseEvent create(boolean pause) {
        return new TogglePauseEvent(pause);
    }

    public boolean isPause() {
        return pause;
    }
}
