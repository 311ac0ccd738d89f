package transition;

import android.view.View;

import action.ActionCallback;
import callbacks.CheckOption;

/**
 * The preview's mask step handed to a gallery action: when the action ends, the mask and its
 * shadow are shown (show true) or hidden (show false). A disabled step does nothing.
 */
public class ViewTransition extends CheckOption implements ActionCallback {
    protected final View maskView;
    protected final View shadowView;
    protected final boolean show;
    private boolean enabled = true;

    public ViewTransition(View maskView, View shadowView, boolean show) {
        this.maskView = maskView;
        this.shadowView = shadowView;
        this.show = show;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onAction() {
        if (!enabled) {
            return;
        }
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        if (maskView != null) {
            maskView.setVisibility(visibility);
        }
        if (shadowView != null) {
            shadowView.setVisibility(visibility);
        }
    }
}
