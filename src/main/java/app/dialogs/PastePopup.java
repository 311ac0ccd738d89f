/*
 * Shows two text items in a horizontal row inside a popup and passes taps on either one to a
 * single listener. The constructor builds the views once. show places the popup below an anchor,
 * and dismiss hides it. onClick hands the tapped view to the ActionListener, which tells the items
 * apart by their tag.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.browser.R;

import app.util2.DensityUtils;
import theme.ThemeManager;

/**
 * Offers the clipboard text under the search input: "Paste", or "Paste and go" (its view is
 * tagged "PasteAndGo").
 */
public class PastePopup implements View.OnClickListener {

    public interface ActionListener {
        void onItemClick(PastePopup popup, View view);
    }

    private final PopupWindow popup;
    private ActionListener listener;

    public PastePopup(Activity activity) {
        int pad = DensityUtils.dpToPx(activity, 12f);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        boolean night = ThemeManager.getInstance().loadNightMode();
        row.setBackgroundColor(night ? 0xff2b2b2b : 0xffffffff);
        int[] labels = {R.string.paste, R.string.paste_and_go};
        String[] tags = {"Paste", "PasteAndGo"};
        for (int i = 0; i < labels.length; i++) {
            TextView item = new TextView(activity);
            item.setText(labels[i]);
            // Labels and tags pair by index, so both arrays must keep the same order and length;
            // listeners compare the tag, not the text.
            item.setTag(tags[i]);
            item.setTextColor(night ? 0xffdddddd : 0xff333333);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(this);
            row.addView(item);
        }
        // The last argument false makes the popup non-focusable, so the view behind it keeps focus
        // while it shows.
        popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // An anchor not yet attached to a window has no token, and the call is then skipped
        // without showing anything.
        if (anchor.getWindowToken() != null) popup.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    @Override
    public void onClick(View v) {
        // With no listener set a tap does nothing, and the popup stays open because nothing here
        // dismisses it.
        if (listener != null) listener.onItemClick(this, v);
    }
}
