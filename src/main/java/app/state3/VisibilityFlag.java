package app.state3;

/**
 * One visibility flag; the field is package-visible, so same-package code can change it.
 */
public class VisibilityFlag {
    boolean visible;

    public VisibilityFlag(boolean isVisible) {
        this.visible = isVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Name the video player reads it by. */
    public boolean isSet() {
        return isVisible();
    }
}
