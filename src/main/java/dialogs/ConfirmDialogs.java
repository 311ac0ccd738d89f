package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import ui.BaseDialog;
import ui.DialogPart;

/**
 * Confirm/cancel dialog wrapping ConfirmView, also used by ActionDialog2. The view's onShow is
 * overridden to close this dialog, so both buttons dismiss it.
 */
public class ConfirmDialogs extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmDialogs(Context context, ConfirmListener listener) {
        super(context);
        footer = new ConfirmView(context, listener) {
            @Override
            public void onShow() {
                ConfirmDialogs.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    /**
     * Confirm passes to the listener, then both buttons call onShow, the owner's dismissal hook.
     */
    public static class ConfirmView extends DialogPart {
        private final ConfirmListener listener;

        public ConfirmView(Context context, ConfirmListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        public View createView() {
            View contentView = LayoutInflater.from(context).inflate(StringIds.dialog_confirm, null);
            ViewStyleHelper.applyStyle(contentView);
            contentView.findViewById(IdRes.dialog_confirm).setOnClickListener(this);
            contentView.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
            return contentView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == IdRes.dialog_confirm && listener != null) {
                listener.onConfirm();
            }
            onShow();
        }
    }
}
