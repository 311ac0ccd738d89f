/*
 * Dialog listener that also says whether selecting is allowed or active.
 */
package ui.callback;

import listener.DialogListener;

public interface SelectionCallback extends DialogListener {

    void onConfirm();

    void onCancel();

    boolean canSelect();

    boolean isSelectionMode();
}
