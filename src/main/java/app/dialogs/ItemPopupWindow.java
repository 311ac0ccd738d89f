/*
 * Shows a list of labelled rows, optionally with icons, in a focusable PopupWindow and reports the
 * tapped row by its index. The constructors only configure the window. Every showAt or
 * showAtPosition call builds a fresh content view through createContentView, so setContentPadding
 * takes effect on the next show. Each row's tag holds its index into labels, and onClick passes
 * that index to the OnItemClickListener and then closes the popup.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.browser.R;

import app.browser.util.BrowserDialogs;

import app.util2.DensityUtils;

import theme.ThemeManager;

public class ItemPopupWindow implements View.OnClickListener {
    private final Context context;
    private final PopupWindow popupWindow;
    /**
     * Sets how many rows are built; icons, enabledFlags and checkedFlags are matched to it by
     * index.
     */
    private final int[] labels;
    /**
     * Left null by the label-only constructor, which gives rows without icons.
     */
    private int[] icons;
    /**
     * Used by showAt in place of an x of 0; it is 0 when no start margin was requested.
     */
    private final int defaultXOffset;
    private OnItemClickListener itemClickListener;
    /**
     * Each is used only when its length equals the label count; otherwise every row is treated as
     * enabled and unchecked.
     */
    private boolean[] enabledFlags;
    private boolean[] checkedFlags;
    /**
     * 0 keeps the layout's own vertical padding.
     */
    private int contentPadding;

    /**
     * Label-only form: icons stays null, and a start margin sets defaultXOffset to
     * DensityUtils.dp2px of 16.0f.
     */
    public ItemPopupWindow(Context context, int[] labels, boolean withStartMargin) {
        this.context = context;
        this.labels = labels;
        this.defaultXOffset = withStartMargin ? DensityUtils.dp2px(context, 16.0f) : 0;
        this.popupWindow = new PopupWindow(context);
        // Focusable and outside-touchable with a background set, so a tap outside the popup or the
        // back key closes it.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, BrowserDialogs.getPopupBackground()));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setOnDismissListener(ItemPopupWindow.this::onDismissed);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setAnimationStyle(R.style.pop_add_folder);
    }

    public ItemPopupWindow(Context context, int[] labelIds, int[] iconIds) {
        // Delegates with no start margin, so x values passed to showAt are used unchanged.
        this(context, labelIds, iconIds, false);
    }

    public ItemPopupWindow(Context context, int[] labelIds, int[] iconIds, boolean withStartMargin) {
        this.context = context;
        this.labels = labelIds;
        this.icons = iconIds;
        this.defaultXOffset = withStartMargin ? DensityUtils.dp2px(context, 16.0f) : 0;
        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, BrowserDialogs.getPopupBackground()));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setOnDismissListener(ItemPopupWindow.this::onDismissed);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setAnimationStyle(R.style.pop_add_folder);
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent view; the PopupWindow hosts it once shown.
        View rootView = layoutInflater.inflate(R.layout.dialog_list_popup_window, null);
        LinearLayout contentLayout = rootView.findViewById(R.id.content_layout);
        if (contentPadding != 0) {
            contentLayout.setPadding(
                    contentLayout.getPaddingLeft(),
                    contentPadding,
                    contentLayout.getPaddingRight(),
                    contentPadding
            );
        }

        int checkPadding = context.getResources().getDimensionPixelSize(R.dimen.dialog_list_popup_window_padding);
        // Checked rows keep a third of the padding on the right to make room for the check mark;
        // for example, 24 px becomes 8 px.
        int checkPaddingRight = (int) (checkPadding / 3.0f);
        int itemCount = labels.length;
        boolean hasEnabled = enabledFlags != null && enabledFlags.length == itemCount;
        boolean hasChecked = checkedFlags != null && checkedFlags.length == itemCount;
        // Icons count only when the array has entries; an empty array behaves like null.
        boolean hasIcons = icons != null && icons.length > 0;
        int pressRadius = context.getResources().getDimensionPixelSize(R.dimen.bookmark_new_folder_height) / 4;
        int textColor = ThemeManager.getInstance().loadNightMode() ? -11775396 : Color.BLACK;

        for (int i = 0; i < itemCount; i++) {
            LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_list_popup_window_item, null);
            itemLayout.setOnClickListener(this);
            // The index stored here is what onClick reports.
            itemLayout.setTag(i);
            itemLayout.setBackground(BrowserDialogs.createRectBackground(pressRadius));

            // The item layout is expected to hold the icon at child 0, the label at 1 and the
            // check mark at 2.
            View leftAction = itemLayout.getChildAt(0);
            if (hasIcons) {
                ImageView iconView = (ImageView) leftAction;
                if (i < icons.length) {
                    iconView.setImageResource(icons[i]);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setColorFilter(textColor);
                } else {
                    // INVISIBLE rather than GONE keeps the slot, so rows past the end of icons
                    // stay aligned with the others.
                    iconView.setVisibility(View.INVISIBLE);
                }
            }

            TextView labelView = (TextView) itemLayout.getChildAt(1);
            labelView.setText(labels[i]);
            if (hasEnabled) {
                labelView.setEnabled(enabledFlags[i]);
                // Disabled labels are drawn in Color.GRAY instead of the theme text color.
                labelView.setTextColor(enabledFlags[i] ? textColor : Color.GRAY);
            } else {
                labelView.setTextColor(textColor);
            }

            if (hasChecked) {
                if (checkedFlags[i]) {
                    View checkView = itemLayout.getChildAt(2);
                    checkView.setVisibility(View.VISIBLE);
                    itemLayout.setPadding(checkPadding, 0, checkPaddingRight, 0);
                } else {
                    itemLayout.setPadding(checkPadding, 0, checkPadding, 0);
                }
            } else {
                itemLayout.setPadding(checkPadding, 0, checkPadding, 0);
            }

            contentLayout.addView(itemLayout);
        }

        return rootView;
    }

    private void onDismissed() {
    }

    public int getGravity() {
        return Gravity.START | Gravity.TOP;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setContentPadding(int contentPadding) {
        this.contentPadding = contentPadding;
    }

    public void showAt(View anchor, int gravity, int x, int y) {
        View contentView = createContentView();
        this.popupWindow.setContentView(contentView);
        // An x of 0 is replaced by defaultXOffset when a start margin was requested; with no
        // margin the offset is 0 and x 0 passes through.
        popupWindow.showAtLocation(anchor, gravity, x == 0 && this.defaultXOffset > 0 ? this.defaultXOffset : x, y);
    }

    public void showAtPosition(View anchor, int[] location) {
        View contentView = createContentView();
        popupWindow.setContentView(contentView);
        // location[0] and location[1] are used as x and y with START|TOP gravity, so the array
        // needs at least two entries.
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // Only an Integer tag, which is the row index, is reported; the popup closes after the
            // listener returns.
            if (view.getTag() instanceof Integer) {
                itemClickListener.onItemClick((Integer) view.getTag());
            }
            popupWindow.dismiss();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int tag);
    }

    public interface PopupMarker {
    }
}
