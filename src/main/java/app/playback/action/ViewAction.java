/*
 * Confirm dialog filled with a fixed title, message and button label; cancel does nothing, and
 * confirm only reads the dialog's context.
 */
package app.playback.action;

import app.resources.StringRes;
import dialog.DialogView;

public class ViewAction extends MenuAction {
    public ViewAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void bindDialog(DialogView dialogView) {
        dialogView.setTitleRes(StringRes.ACTION_LABEL);
        dialogView.setMessageRes(StringRes.MESSAGE_TEXT);
        dialogView.setConfirmRes(StringRes.ACTION_LABEL);
    }

    @Override
    public void onCancel(DialogView dialogView) {
    }

    @Override
    public void onConfirm(DialogView dialogView) {
        dialogView.getContext();
    }
}
