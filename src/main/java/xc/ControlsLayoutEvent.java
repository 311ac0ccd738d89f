package xc;

/**
 * Custom event of the video overlay: the controls were shown or hidden; the subtitle layout keeps
 * clear of the bottom bar (bottomHeight) and the top (screenTop).
 */
public class ControlsLayoutEvent {
    private final boolean visible;
    private final int bottomHeight;
    private final int screenTop;
    private final boolean important;

    private ControlsLayoutEvent(boolean visible, int bottomHeight, int screenTop, boolean important) {
        this.visible = visible;
        this.bottomHeight = bottomHeight;
        this.screenTop = screenTop;
        this.important = important;
    }

    public static ControlsLayoutEvent create(boolean visible, int bottomHeight, int screenTop, boolean important) {
        return new ControlsLayoutEvent(visible, bottomHeight, screenTop, important);
    }

    public boolean isVisible() {
        return visible;
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    public int getScreenTop() {
        return screenTop;
    }

    public boolean isImportant() {
        return important;
    }
}
