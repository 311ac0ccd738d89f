/*
 * Shows a PopupWindow listing string resources as clickable rows. Each showAt builds the rows
 * afresh from the current checked and enabled arrays, so changes to those take effect on the next
 * show. A row stores its index as its tag. onClick reads that tag, closes the popup when
 * dismissOnClick is set, and then notifies the select listener with the index and the action
 * listener with the string id and index.
 */
package app.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down list of options, one row per string id. A row click reports its index to the
 * ItemSelectListener and its string id with the index to the ItemActionListener, then closes.
 */
public class OptionPopup implements View.OnClickListener {

    public interface DismissListener {
        void onDismiss();
    }

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    public interface ItemActionListener {
        void onItemAction(int actionId, int position);
    }

    private final Activity activity;
    private final int[] items;
    private final boolean dismissOnClick;
    /**
     * Either array may be null or shorter than items; a missing entry means unchecked or enabled
     * respectively.
     */
    private boolean[] checkedStates;
    private boolean[] enabledStates;
    private DismissListener dismissListener;
    private ItemSelectListener itemListener;
    private ItemActionListener actionListener;
    /**
     * Replaced on every showAt; dismiss acts only on the most recent one.
     */
    private PopupWindow popupWindow;

    public OptionPopup(Activity activity, int[] items, boolean dismissOnClick) {
        this.activity = activity;
        this.items = items;
        this.dismissOnClick = dismissOnClick;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setCheckedStates(boolean[] states) {
        this.checkedStates = states;
    }

    public void setEnabledStates(boolean[] states) {
        this.enabledStates = states;
    }

    public void showAt(View anchor, int gravity, int x, int y) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            TextView row = new TextView(activity);
            String text = activity.getString(items[i]);
            if (checkedStates != null && i < checkedStates.length && checkedStates[i]) {
                // A checked row gets two spaces and a check mark after its text.
                text = text + "  \u2713";
            }
            row.setText(text);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            // The tag is the row's position in items and is read back in onClick.
            row.setTag(i);
            row.setEnabled(enabledStates == null || i >= enabledStates.length || enabledStates[i]);
            row.setOnClickListener(this);
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The final true makes the popup focusable, so it takes key events such as Back and closes
        // on a touch outside.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        // showAtLocation positions the popup in the anchor's window, not next to the anchor; a
        // gravity of 0 means top-end.
        popupWindow.showAtLocation(anchor, gravity == 0 ? Gravity.TOP | Gravity.END : gravity, x, y);
    }

    /** Shows the list by the anchor view. */
    public void show(View anchor) {
        // Places the popup at the top-end corner of the anchor's window with no offset.
        showAt(anchor, 0, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in showAt.
        int index = (Integer) view.getTag();
        if (dismissOnClick) {
            // When dismissOnClick is set, closing happens before the listeners run, so the
            // DismissListener fires before the item callbacks.
            dismiss();
        }
        if (itemListener != null) {
            itemListener.onItemSelected(index);
        }
        if (actionListener != null) {
            // The first argument is the string resource id of the row, not its index.
            actionListener.onItemAction(items[index], index);
        }
    }
}
