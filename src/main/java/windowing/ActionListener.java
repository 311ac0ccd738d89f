package windowing;

/**
 * Passed with a dialog to its WindowController: whether the screen's bottom bar may be hidden
 * while the dialog shows, and the bar's visibility as it changes. Callers name the two methods in
 * several forms; the forms call each other, so overriding any one of them is enough.
 */
public interface ActionListener {

    default boolean isEnabled() {
        return canDismiss();
    }

    default boolean canDismiss() {
        return isCancelable();
    }

    default boolean isCancelable() {
        return false;
    }

    default void onVisibilityChanged(int visibility) {
        onAction(visibility);
    }

    default void onAction(int action) {
    }
}
