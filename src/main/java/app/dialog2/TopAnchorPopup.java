/*
 * Shows a list popup below an anchor view, its right edge near the anchor's right edge, or near
 * the anchor's left edge in right-to-left layouts. It turns off outside touches and focus in
 * immersive mode. Rows get a background built with the theme's pressed color and headers one built
 * from two zeros. createItems and onItemSelected throw AbstractMethodError here, so a usable popup
 * is a subclass.
 */
package app.dialog2;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.popup.ListItem;
import app.popup.TopStartListPopup;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.RegionUtil;
import util.ViewUtils;
import theme.Theme;

public class TopAnchorPopup extends TopStartListPopup<BaseActivity> {

    public TopAnchorPopup(BaseActivity context, boolean oversized) {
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
        // 弹窗右边缘对齐锚点右边缘（RTL 时对齐锚点左边缘），再偏移 12dp，显示在锚点下方
        if (RegionUtil.isRtl(activity)) {
            offset[0] = offset[0] - popupWindow.getWidth() + DensityUtils.dp2px(activity, 12.0F);
        } else {
            // Example: anchor at x=500 and 100px wide, popup 300px wide, 12dp = 24px gives x = 500
            // + 100 - 300 + 24 = 324. The popup width must already be set; at width 0 the popup
            // would start at the anchor's right edge plus 12dp.
            offset[0] = offset[0] + anchor.getWidth() - popupWindow.getWidth() + DensityUtils.dp2px(activity, 12.0F);
        }
        // No vertical overlap is applied, so the popup starts exactly at the anchor's bottom edge.
        offset[1] = offset[1] + anchor.getHeight();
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
