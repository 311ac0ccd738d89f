/*
 * Variant of PopupMenu placed absolutely, with a 4dp horizontal offset and its top 12dp above the
 * anchor's top edge.
 */
package actionmenu;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import app.util2.DensityUtils;

public class ImagePopupMenu extends PopupMenu {
    public ImagePopupMenu(BaseActivity activity, ActionListener actionListener) {
        super(activity, actionListener);
    }

    public ImagePopupMenu(BaseActivity activity, MenuProvider menuProvider, ActionListener actionListener) {
        super(activity, actionListener);
        this.dataProvider = menuProvider;
    }

    protected int getHorizontalOffset() {
        return DensityUtils.dpToPx(this.activity, 4.0F);
    }

    protected int[] computeAnchorLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        location[0] = 0;
        // x stays 0, so only gravity and the offset set the horizontal position; for example, an
        // anchor top at 300 px at density 3.0 gives y = 300 − 36 = 264.
        location[1] = location[1] - DensityUtils.dpToPx(this.activity, 12.0F);
        return location;
    }
}
