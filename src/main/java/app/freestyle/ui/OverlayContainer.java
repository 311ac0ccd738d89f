/*
 * Shows one overlay view inside a container and lets a back press take it down. dismiss() acts on
 * the container's first child, calls the stored listener before hiding and removing it, and
 * returns false when nothing is shown.
 */
package app.freestyle.ui;

import android.view.View;
import android.view.ViewGroup;

import app.callback.BackPressListener;

public class OverlayContainer {
    private ViewGroup container;
    private BackPressListener listener;

    public OverlayContainer(ViewGroup container) {
        this.container = container;
    }

    public void show(BackPressListener listener, View view) {
        this.listener = listener;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The boolean lets a back-press handler fall back to its default action when no overlay is
     * open.
     */
    public boolean dismiss() {
        View child = container.getChildAt(0);
        if (child != null) {
            if (listener != null)
                listener.onBackPressed();
            container.setVisibility(View.GONE);
            container.removeView(child);
            return true;
        }
        return false;
    }
}
