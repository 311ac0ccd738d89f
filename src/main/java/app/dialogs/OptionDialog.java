/*
 * Shows a centred AlertDialog whose view is a vertical stack of text rows built from label
 * resource ids, and passes the tapped row's index to an OptionCallback. The rows are built once in
 * the constructor. show() opens the dialog only when it is not already showing, then sets its
 * width through ScreenUtils.percentWidth. A row click dismisses the dialog after the callback,
 * even when no callback is set or the callback throws.
 */
package app.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.browser.R;

import app.browser.util.BrowserDialogs;

import util.ScreenUtils;

import theme.ThemeManager;
import android.util.TypedValue;

public class OptionDialog implements View.OnClickListener {
    private OptionCallback callback;
    private final AlertDialog dialog;
    private final Context context;

    public interface OptionCallback {
        void onOptionSelected(int tag);
    }

    public OptionDialog(Context context, int[] labelIds) {
        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createListView(labelIds));

        this.dialog = builder.create();

        // The window can be null, so animation, background and centre gravity are set only when it
        // exists.
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.pop_add_folder);
            window.setBackgroundDrawableResource(BrowserDialogs.getPopupBackground());

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * Builds one fixed-height row tagged with its index, with a radius of a quarter of the row
     * height. A single row gets createRoundBackground; otherwise the first row gets
     * createTopRoundBackground, the last createBottomRoundBackground, and the rows between
     * createRectBackground. With 3 rows that is top, rect, bottom.
     */
    private TextView createItemView(int labelId, int index, int itemCount) {
        TextView itemView = new TextView(this.context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                this.context.getResources().getDimensionPixelSize(R.dimen.bookmark_option_dialog_height)
        );
        itemView.setLayoutParams(layoutParams);
        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.bookmark_option_dialog_padding_left);
        itemView.setPadding(padding, 0, padding, 0);
        itemView.setText(labelId);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        itemView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        itemView.setTextColor(ThemeManager.getInstance().getTextColor());
        itemView.setTag(index);

        if (index == 0) {
            itemView.setBackground(itemCount == 1
                    ? (BrowserDialogs.createRoundBackground(layoutParams.height / 4))
                    : (BrowserDialogs.createTopRoundBackground(layoutParams.height / 4)));
        } else if (index == itemCount - 1) {
            itemView.setBackground(BrowserDialogs.createBottomRoundBackground(layoutParams.height / 4));
        } else {
            itemView.setBackground(BrowserDialogs.createRectBackground(layoutParams.height / 4));
        }
        return itemView;
    }

    private View createListView(int[] idList) {
        LinearLayout layout = new LinearLayout(this.context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < idList.length; i++) {
            View itemView = createItemView(idList[i], i, idList.length);
            itemView.setOnClickListener(this);
            layout.addView(itemView);
        }
        return layout;
    }

    public void dismissDialog() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    /**
     * Only re-applies the width, for the current screen size.
     */
    public void refresh() {
        adjustWidth();
    }

    public void adjustWidth() {
        Window window = this.dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.percentWidth(this.context, 0.9f);
            window.setAttributes(params);
        }
    }

    public void setCallback(OptionCallback callback) {
        this.callback = callback;
    }

    public void show() {
        // A second call while the dialog is visible is ignored.
        if (isShowing()) {
            return;
        }
        this.dialog.show();
        // Runs after dialog.show() so the width is applied to the window as shown.
        adjustWidth();
    }

    @Override
    public void onClick(View view) {
        final int tag;
        try {
            // A tag that is not an int, or null, makes the cast throw; the click is then ignored
            // and the dialog stays open.
            tag = (int) view.getTag();
        } catch (Exception e) {
            return;
        }
        // The finally block dismisses the dialog even if the callback throws; the exception still
        // propagates to the caller.
        try {
            if (this.callback != null) {
                this.callback.onOptionSelected(tag);
            }
        } finally {
            dismissDialog();
        }
    }
}
