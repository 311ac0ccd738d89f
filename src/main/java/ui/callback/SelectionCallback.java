package ui.callback;

/**
 * Callbacks a selection screen uses to confirm, cancel and query selection state.
 */
public interface SelectionCallback {

    void onConfirm();

    void onCancel();

    boolean canSelect();

    boolean isSelectionMode();
}
