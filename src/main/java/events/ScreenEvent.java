package events;

/**
 * Posted when the video switches into or out of full screen.
 */
public class ScreenEvent extends PlayerEvent {
    private final boolean fullScreen;

    private ScreenEvent(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public static ScreenEvent of(boolean fullScreen) {
        return new ScreenEvent(fullScreen);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
