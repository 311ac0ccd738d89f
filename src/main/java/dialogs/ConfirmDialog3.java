/*
 * Builds a confirm dialog from a title, a message and a flag that hides the cancel button, and
 * calls an optional click listener when confirm is tapped.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import app.res.IdRes;
import app.res.LayoutIds;
import app.gallery.ui.ViewStyleHelper;
import ui.BaseDialog;

public class ConfirmDialog3 extends BaseDialog {
    private final String title;
    private final String message;
    private final View.OnClickListener listener;
    private final boolean hideNegative;

    public ConfirmDialog3(Context context, String title, String message, boolean hideNegative, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.hideNegative = hideNegative;
    }

    /**
     * Dismisses first and only then calls the listener with the tapped confirm button, so the
     * listener runs after the dialog is gone.
     */
    private void onConfirm(View view) {
        dismiss();
        if (this.listener != null) {
            this.listener.onClick(view);
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

    @Override
    protected View createContentView() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_confirm, null);
        ViewStyleHelper.applyStyle(view);
        // An empty or null title or message leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(IdRes.dialog_title)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(IdRes.dialog_message)).setText(message);
        }
        TextView okBtn = view.findViewById(IdRes.dialog_positive);
        TextView cancelBtn = view.findViewById(IdRes.dialog_negative);
        // Hiding cancel uses GONE, so the button takes no space; its listener is still attached
        // below but cannot be tapped while hidden.
        if (hideNegative) {
            cancelBtn.setVisibility(View.GONE);
        }
        okBtn.setOnClickListener(this::onConfirm);
        cancelBtn.setOnClickListener(this::onCancel);
        return view;
    }
}
