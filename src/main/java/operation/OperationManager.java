package operation;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.browser.R;

import base.BasePanel;

/**
 * Keeps one tool panel of an editor open at a time, in the editor's panel container
 * (editor_operation_container): switching to a panel takes the current one away.
 */
public class OperationManager {
    private final AppCompatActivity activity;
    private final OperationCallback callback;
    private BasePanel current;

    public OperationManager(AppCompatActivity activity, OperationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private ViewGroup container() {
        return activity.findViewById(R.id.editor_operation_container);
    }

    public void switchTo(BasePanel panel) {
        if (panel == null) {
            return;
        }
        if (current == panel) {
            if (!panel.isShown()) {
                panel.attach(container());
            }
            panel.onShow();
            callback.onPanelOpened(panel);
            return;
        }
        // A switch is no close: the old panel goes without onPanelClosed, so the cell selected
        // for the new panel stays selected.
        if (current != null) {
            current.detach();
        }
        current = panel;
        panel.attach(container());
        callback.onPanelOpened(panel);
    }

    public boolean isCurrent(BasePanel panel) {
        return panel != null && current == panel;
    }

    public BasePanel getCurrent() {
        return current;
    }

    /** Panels open and close at once here, so no change is ever under way. */
    public boolean isBusy() {
        return false;
    }

    public void clear() {
        BasePanel old = current;
        current = null;
        if (old != null) {
            // The host is told while the panel still shows: it brings the title bar back for a
            // shown panel.
            callback.onPanelClosed(old);
            old.detach();
        }
    }
}
