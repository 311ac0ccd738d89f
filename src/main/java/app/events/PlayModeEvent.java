package app.events;

/**
 * Custom event of the player menus: open the play-mode choice (show) for the music (type 0) or
 * the video (type 1) queue.
 */
public class PlayModeEvent {
    private final boolean show;
    private final int type;

    private PlayModeEvent(boolean show, int type) {
        this.show = show;
        this.type = type;
    }

    public static PlayModeEvent of(boolean show, int type) {
        return new PlayModeEvent(show, type);
    }

    public boolean isShow() {
        return show;
    }

    public int getType() {
        return type;
    }
}
