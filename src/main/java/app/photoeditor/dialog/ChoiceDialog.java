/*
 * Two-button dialog on BaseDialog: cancel and confirm both close it, and confirm first calls the
 * ConfirmCallback when one has been set.
 */
package app.photoeditor.dialog;

import android.content.Context;
import android.view.View;

import dialogbase.BaseDialog;

import app.res.IdRes;
import app.resources.LayoutRes;

public class ChoiceDialog extends BaseDialog implements View.OnClickListener {

    private boolean darkBackground;
    private ConfirmCallback listener;
    private boolean showCancel;

    public ChoiceDialog(Context context) {
        this(context, false, false);
    }

    /**
     * The boolean goes to showCancel; darkBackground is always false here.
     */
    public ChoiceDialog(Context context, boolean removeChoice) {
        this(context, false, removeChoice);
    }

    public ChoiceDialog(Context context, boolean darkBackground, boolean showCancel) {
        super(context);
        this.darkBackground = darkBackground;
        this.showCancel = showCancel;
    }

    @Override
    protected void bindViews(View view) {
        view.findViewById(IdRes.btnCancel).setOnClickListener(this);
        view.findViewById(IdRes.btnConfirm).setOnClickListener(this);
    }

    @Override
    protected int getBackgroundColor() {
        // The same packed ARGB int is returned for the navigation bar color.
        return -14211289;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.dialogChoice;
    }

    @Override
    protected boolean isFullWidth() {
        return false;
    }

    @Override
    protected int getNavigationBarColor() {
        return -14211289;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Cancel needs no action of its own; the dismiss below closes the dialog for every click.
        if (i == IdRes.btnCancel) {

        }else if (i == IdRes.btnConfirm && listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }
}
