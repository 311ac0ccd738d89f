package app.events;

/**
 * Custom event of the music menu: stop after the current track turned on or off.
 */
public class StopAfterEvent {
    private final boolean enabled;

    private StopAfterEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public static StopAfterEvent of(boolean enabled) {
        return new StopAfterEvent(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
