/*
 * Builds a focusable PopupWindow holding a vertical list of two text rows from string resources. A
 * tap on a row closes the popup and passes that row's 1-based number to the listener.
 * setSelectedItem marks one row and dims the other. The layout is created once in the constructor
 * and reused on every show.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.browser.R;

/**
 * Popup of the cut-out tool's brush label: item 1 the erase brush, item 2 the restore brush; the
 * item in use is marked.
 */
public class PopupMenuView {

    public interface OnMenuItemClickListener {
        void onItemSelected(int item);
    }

    private final PopupWindow window;
    private final TextView[] items = new TextView[2];

    public PopupMenuView(Context context, final OnMenuItemClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        int[] titles = {R.string.eraseMode, R.string.restoreMode};
        for (int i = 0; i < 2; i++) {
            // Each iteration captures its own final copy, so the first row reports 1 and the
            // second reports 2, not the final value of the loop counter.
            final int item = i + 1;
            items[i] = new TextView(context);
            items[i].setPadding(padding, padding, padding, padding);
            items[i].setTextColor(0xFFFFFFFF);
            items[i].setText(titles[i]);
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // window is assigned only after the loop, but it is read only when a click
                    // happens, which is after the constructor has finished.
                    window.dismiss();
                    listener.onItemSelected(item);
                }
            });
            layout.addView(items[i]);
        }
        // Passing true makes the popup focusable. With a background set on the next line, a touch
        // outside the popup dismisses it.
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xEE333333));
    }

    /** Marks item (1 or 2) as the one in use. */
    public void setSelectedItem(int item) {
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(i + 1 == item);
            // The chosen row stays fully opaque and the other is drawn at 0.6. A value other than
            // 1 or 2 leaves both rows unselected and dimmed.
            items[i].setAlpha(i + 1 == item ? 1f : 0.6f);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
