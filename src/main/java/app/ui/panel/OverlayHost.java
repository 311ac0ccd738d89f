package app.ui.panel;

import android.view.View;
import android.view.ViewGroup;

import app.callback.BackPressListener;

// Hosts a single overlay view inside a container and notifies a listener when it is removed.
public class OverlayHost {
    private BackPressListener backListener;
    private ViewGroup container;

    public OverlayHost(ViewGroup container) {
        this.container = container;
    }

    public void show(BackPressListener listener, View panelView) {
        backListener = listener;
        container.addView(panelView);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Only child 0 is checked and removed, so the host assumes show was called once per hide. The
     * listener is notified before the view is removed. The listener is never cleared, so a later
     * hide calls it again.
     */
    public boolean hide() {
        // Remove the currently attached view if present
        if (container.getChildAt(0) != null) {
            View current = container.getChildAt(0);
            if (backListener != null) backListener.onBackPressed();
            container.setVisibility(View.GONE);
            container.removeView(current);
            return true;
        }
        return false;
    }
}
