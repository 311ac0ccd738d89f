/*
 * Absolute-position menu whose top sits above the anchor's top by 48dp per item, with its own
 * animation style.
 */
package actionmenu;

import android.view.View;

import res.StyleRes;

import com.prisario.gallery.base.BaseActivity;

import app.util2.DensityUtils;

public abstract class AnchoredListPopupBase extends ActionMenu {
    public AnchoredListPopupBase(BaseActivity activity, ActionListener actionListener) {
        super(activity, actionListener);
    }

    protected int[] computeAnchorLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        location[0] = 0;
        int offset = 0;
        // A null list leaves the offset at 0; for example, 3 items at density 2.0 lift the top by
        // 288 px.
        if (getItems() != null)
            offset = getItems().size() * DensityUtils.dpToPx(this.activity, 48.0F);
        location[1] = location[1] - offset;
        return location;
    }

    protected int getAnimationStyle() {
        return StyleRes.h;
    }
}
