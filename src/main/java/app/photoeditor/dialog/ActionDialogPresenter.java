/*
 * Shows a confirm/cancel popup for the ConfirmDialogHelper callback. It inflates the confirm
 * layout and wires both buttons to close every open dialog through CommonBaseDialog.dismissAll.
 * The given action runs only on confirm. Shared appearance comes from configureDialog, and
 * PopupDialogs.show then displays the popup.
 */
package app.photoeditor.dialog;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import helper.ConfirmDialogHelper;
import app.dialog3.CommonBaseDialog;
import app.dialog3.PopupDialogs;

public class ActionDialogPresenter implements ConfirmDialogHelper.ConfirmCallback {

    @Override
    public void showConfirmDialog(Activity context, Runnable action) {
        PopupDialogs.PopupConfig config = PopupDialogs.PopupConfig.create(context, true);
        config.contentView = context.getLayoutInflater().inflate(StringIds.dialog_confirm, null);
        // Dismissal runs before action.run, so a dialog that the action opens is not closed by
        // this dismissAll call.
        config.contentView.findViewById(IdRes.confirm_button).setOnClickListener(v -> {
            CommonBaseDialog.dismissAll();
            action.run();
        });
        config.contentView.findViewById(IdRes.cancel_button).setOnClickListener(v -> CommonBaseDialog.dismissAll());
        configureDialog(context, config);
        PopupDialogs.show(context, config);
    }

    /**
     * Appearance hook that subclasses can override. It runs after the buttons are wired and before
     * the popup is shown.
     */
    protected void configureDialog(Activity activity, PopupDialogs.PopupConfig config) {
        config.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        config.cancelable = true;
        config.cancelOnTouchOutside = true;
        config.dimAmount = 0.5f;
        config.background = AppCompatResources.getDrawable(activity, DrawableRes.dialog_background);
        config.animated = true;
    }
}
