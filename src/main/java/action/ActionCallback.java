package action;

/**
 * A step run when a gallery action reaches its end (for example the preview's mask transitions);
 * the screen runs every one it was given.
 */
public interface ActionCallback {

    void onAction();
}
