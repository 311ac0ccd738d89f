/*
 * Yes/no dialog. Both buttons dismiss it, and the positive one then forwards the clicked view to
 * the listener given at construction.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import ui.BaseDialog;

public class ConfirmDialog extends BaseDialog {
    private final View.OnClickListener listener;


    public ConfirmDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Dismisses first, then calls the listener with the positive button view; with a null listener
     * it only closes.
     */
    private void onPositiveClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * The negative choice never reaches the listener.
     */
    private void onNegativeClick(View view) {
        dismiss();
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialogConfirm, null);
        ViewStyleHelper.applyStyle(contentView);
        TextView confirmView = contentView.findViewById(IdRes.positiveButton);
        TextView cancelView = contentView.findViewById(IdRes.negativeButton);
        confirmView.setOnClickListener(v -> onPositiveClick(v));
        cancelView.setOnClickListener(v -> onNegativeClick(v));
        return contentView;
    }
}
