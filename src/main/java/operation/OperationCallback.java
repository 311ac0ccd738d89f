package operation;

import base.BasePanel;

/**
 * Told when a tool panel of the editor opens or closes.
 */
public interface OperationCallback {
    void onPanelOpened(BasePanel basePanel);

    void onPanelClosed(BasePanel basePanel);
}
