/*
 * Confirm/cancel dialog built on BaseDialog. createContentView inflates the confirm layout and
 * wires its two buttons. Both buttons dismiss the dialog, and only confirm then passes the clicked
 * view to the listener given to the constructor, if there is one.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import ui.BaseDialog;

public class OptionDialog3 extends BaseDialog {
    private final View.OnClickListener listener;

    public OptionDialog3(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    private void onConfirmClick(View view) {
        // Dismiss comes first, so the listener runs after the dialog has been asked to close.
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected View createContentView() {
        View customView = LayoutInflater.from(context).inflate(StringIds.dialog_confirm, null);
        ViewStyleHelper.applyStyle(customView);
        customView.findViewById(IdRes.dialog_confirm).setOnClickListener(this::onConfirmClick);
        customView.findViewById(IdRes.dialog_cancel).setOnClickListener(this::onCancelClick);
        return customView;
    }
}
