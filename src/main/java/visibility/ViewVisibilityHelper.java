/*
 * Selection callback that hides two views on confirm and shows them again on cancel. Every method
 * does nothing or returns false while FeatureFlags.enabled is off. canSelect reports the
 * constructor's hidden value, and isSelectionMode reports the visible flag set through setVisible.
 */
package visibility;

import android.view.View;

import app.gallery.album.FeatureFlags;
import ui.callback.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class ViewVisibilityHelper implements SelectionCallback {

    private final List<View> views;
    private boolean visible;
    private boolean hidden;

    public ViewVisibilityHelper(View view1, View view2, boolean hidden) {
        this.views = new ArrayList<>();
        this.visible = true;
        // Remove-then-add stores a view only once if the same one is passed twice.
        views.remove(view1);
        views.add(view1);
        views.remove(view2);
        views.add(view2);
        this.hidden = hidden;
    }

    @Override
    public void onConfirm() {
        if (!FeatureFlags.enabled) return;
        for (View view : views) {
            // INVISIBLE keeps the views' layout space, so the surrounding layout does not shift.
            if (view != null) view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCancel() {
        if (!FeatureFlags.enabled) return;
        for (View view : views) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean canSelect() {
        if (!FeatureFlags.enabled) return false;
        return hidden;
    }

    @Override
    public boolean isSelectionMode() {
        if (!FeatureFlags.enabled) return false;
        return visible;
    }

    /**
     * Changes only what isSelectionMode reports; the views themselves are not touched.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
