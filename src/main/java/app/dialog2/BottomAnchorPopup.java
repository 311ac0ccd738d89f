/*
 * Shows a list popup whose left edge sits at the window's left edge, just below an anchor view,
 * for a BaseActivity. Outside touches and focus are both turned off while the activity is in
 * immersive mode. Rows get a background built with the theme's pressed color, headers one built
 * from two zeros. createItems and onItemSelected throw AbstractMethodError here, so a usable popup
 * is a subclass that supplies them.
 */
package app.dialog2;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.popup.BaseListPopup;
import app.popup.ListItem;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;
import util.ViewUtils;
import theme.Theme;

/**
 * 从窗口左边缘开始、显示在锚点下方的列表 Popup
 */
public class BottomAnchorPopup extends BaseListPopup<BaseActivity> {

    public BottomAnchorPopup(BaseActivity context, boolean oversized) {
        super(context, oversized);
    }

    @Override
    protected boolean isOutsideTouchable() {
        return !activity.isImmersiveMode();
    }

    @Override
    protected boolean isFocusable() {
        return !activity.isImmersiveMode();
    }

    @Override
    protected int[] getOffset(View anchor) {
        int[] offset = new int[2];
        anchor.getLocationInWindow(offset);
        // x is forced to 0, so only the anchor's vertical position is kept. In portrait the popup
        // overlaps the anchor by 8 raw pixels, and in landscape by 5dp converted for the density.
        // Example: anchor top at 200px and 96px high gives y = 288 in portrait.
        offset[0] = 0;
        if (!ScreenUtils.isLandscape(activity)) {
            offset[1] = offset[1] + anchor.getHeight() - 8;
        } else {
            offset[1] = offset[1] + anchor.getHeight() - DensityUtils.dp2px(activity, 5.0F);
        }
        return offset;
    }

    @Override
    protected void bindItem(View contentView, ListItem item, Theme theme) {
        int colorPrimary = theme.getPressedColor();
        if (!item.isHeader()) {
            ViewUtils.setBackground(contentView, DrawableUtils.createSelector(0, colorPrimary));
        } else {
            ViewUtils.setBackground(contentView, DrawableUtils.createSelector(0, 0));
        }
    }

    @Override
    protected List<ListItem> createItems() {
        throw new AbstractMethodError();
    }

    @Override
    protected void onItemSelected(ListItem item) {
        throw new AbstractMethodError();
    }
}
