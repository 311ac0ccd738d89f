package listener;

/**
 * What a dialog (ui.BaseDialog, ui.BaseDialogFragment) tells the listener attached to it: shown,
 * dismissed, and whether it should cover the whole screen.
 */
public interface DialogListener {

    default boolean isFullScreen() {
        return false;
    }

    default void onShow() {
    }

    default void onDismiss() {
    }
}
