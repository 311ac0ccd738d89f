/*
 * Keeps a horizontal strip of shortcut strings in a PopupWindow placed over an EditText's window.
 * showAt and moveTo place the strip so its bottom edge sits at a given y, and remember that y for
 * getWindowY. A tap on any shortcut replaces the EditText's current selection with the shortcut
 * text. applyTheme recolours the popup and every label from the night-mode flag, and it can be
 * called again when the theme changes.
 */
package app.dialogs;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util2.DensityUtils;
import theme.ThemeManager;

/**
 * A row of typing shortcuts ("www.", ".com", "/"...) shown just above the soft keyboard of the
 * search input; a tap inserts the text at the cursor.
 */
public class EditorDialog implements View.OnClickListener {
    private static final String[] KEYS = {"www.", ".com", ".", "/", "http://", "https://", ".net", ".org"};
    private final Activity activity;
    private final EditText editText;
    private final LinearLayout row;
    private final PopupWindow popup;
    /**
     * Stays -1 until the first showAt or moveTo.
     */
    private int windowY = -1;

    public EditorDialog(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        int pad = DensityUtils.dpToPx(activity, 12f);
        row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (String key : KEYS) {
            TextView item = new TextView(activity);
            item.setText(key);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(this);
            row.addView(item);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.addView(row);
        popup = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        // Not focusable, so input focus and the soft keyboard stay with the EditText while the
        // strip is shown.
        popup.setFocusable(false);
        applyTheme();
    }

    public void applyTheme() {
        boolean night = ThemeManager.getInstance().loadNightMode();
        popup.setBackgroundDrawable(new ColorDrawable(night ? 0xff2b2b2b : 0xfff2f2f2));
        // Every child of row is a TextView added in the constructor, so the cast holds.
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(night ? 0xffdddddd : 0xff333333);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public int getWindowY() {
        return windowY;
    }

    /** Shows the row with its bottom at y (the top of the keyboard). */
    public void showAt(int y) {
        // Without a window token the EditText is not attached, and showing a popup over it would
        // fail; the call is skipped and windowY stays unchanged.
        if (activity.isFinishing() || editText.getWindowToken() == null) return;
        windowY = y;
        // The row is measured so its height can be taken off y; for y = 1200 and a 96px row, the
        // strip's top lands at 1104.
        popup.showAtLocation(editText.getRootView(), Gravity.TOP | Gravity.START, 0, y - rowHeight());
    }

    public void moveTo(int y) {
        windowY = y;
        // The -1 width and height keep the popup's current size; only the position changes.
        popup.update(0, y - rowHeight(), -1, -1);
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    private int rowHeight() {
        // Measuring unconstrained gives the row's natural height, which is valid even before it
        // has been laid out.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return row.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        String key = ((TextView) v).getText().toString();
        // A selection of -1 (no cursor) is clamped to 0, so the text is inserted at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // min and max handle a selection made backwards; start 5 and end 2 replace the range 2..5.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), key);
    }
}
