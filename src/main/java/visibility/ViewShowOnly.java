/*
 * Selection callback bound to two views that only ever shows them: confirming makes both visible,
 * and cancelling does nothing. Both query methods return false while FeatureFlags.enabled is off.
 */
package visibility;

import android.view.View;

import app.gallery.album.FeatureFlags;
import ui.callback.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class ViewShowOnly implements SelectionCallback {

    private final List<View> views;
    private boolean visible;
    private boolean hidden;

    public ViewShowOnly(View view1, View view2, boolean hidden) {
        this.views = new ArrayList<>();
        this.visible = true;
        // Removing before adding keeps each view once, so the same view passed twice is stored a
        // single time. Null views are stored too and skipped in onConfirm.
        views.remove(view1);
        views.add(view1);
        views.remove(view2);
        views.add(view2);
        this.hidden = hidden;
    }

    @Override
    public void onConfirm() {
        // Not gated by the feature flag, unlike the query methods.
        for (View view : views) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public boolean canSelect() {
        if (!FeatureFlags.enabled) return false;
        return hidden;
    }

    @Override
    public boolean isSelectionMode() {
        if (!FeatureFlags.enabled) return false;
        // visible is set only in the constructor, so this is true whenever the flag is on.
        return visible;
    }
}
