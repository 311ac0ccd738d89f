/*
 * Shows bottom-anchored exit confirmations built from createDefaultDialog, whose fill and stroke
 * colors are then overridden with the theme's button color. Confirming dismisses the dialog and
 * finishes the activity; the cancel button has no listener set here, and other actions are
 * forwarded to the activity. The stop-scan and stop-clean entry points reuse the finish and exit
 * dialogs.
 */
package app.clean.dialog;

import android.content.DialogInterface;
import android.view.Gravity;

import com.prisario.deepcleanmodel.base.BaseActivity;

import app.resources.StringRes;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper.DialogBuilder;
import app.util.DialogUtil;
import windowing.ActionListener;
import theme.Theme;
import theme.ThemeManager;

public class ExitDialogs {

    public static void dismissDialog() {
        // Delegates to CommonBaseDialog.dismissAll; the confirm handlers here dismiss only their
        // own DialogInterface instead.
        CommonBaseDialog.dismissAll();
    }

    public static void showFinishDialog(final BaseActivity activity) {
        DialogBuilder builder = DialogFactory.createDefaultDialog(activity);
        builder.title = activity.getString(StringRes.exitTitle);
        builder.message = activity.getString(StringRes.finish_message);
        builder.positiveText = activity.getString(StringRes.exitConfirm);
        builder.negativeText = activity.getString(StringRes.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        };
        Theme theme = ThemeManager.getInstance().getTheme();
        // Replaces the theme-dependent translucent colors that createDefaultDialog set, so fill
        // and stroke share the button color.
        builder.backgroundColor = theme.getButtonColor();
        builder.strokeColor = theme.getButtonColor();
        // Always dismissible; action codes go to the activity's onDialogAction.
        DialogUtil.showDialog(activity, builder, null, Gravity.BOTTOM, new ActionListener() {
            @Override
            public boolean canDismiss() {
                return true;
            }

            @Override
            public void onAction(int action) {
                activity.onDialogAction(action);
            }
        });
    }

    /**
     * Differs from showFinishDialog only in its message string, exit_message instead of
     * finish_message.
     */
    public static void showExitDialog(final BaseActivity activity) {
        DialogBuilder builder = DialogFactory.createDefaultDialog(activity);
        builder.title = activity.getString(StringRes.exitTitle);
        builder.message = activity.getString(StringRes.exit_message);
        builder.positiveText = activity.getString(StringRes.exitConfirm);
        builder.negativeText = activity.getString(StringRes.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        };
        Theme theme = ThemeManager.getInstance().getTheme();
        builder.backgroundColor = theme.getButtonColor();
        builder.strokeColor = theme.getButtonColor();
        DialogUtil.showDialog(activity, builder, null, Gravity.BOTTOM, new ActionListener() {
            @Override
            public boolean canDismiss() {
                return true;
            }

            @Override
            public void onAction(int action) {
                activity.onDialogAction(action);
            }
        });
    }

    /** Asked on Back while a scan runs; confirming finishes the screen. */
    public static void showStopScanDialog(BaseActivity activity) {
        // Uses the finish_message wording; the stop-clean variant below uses exit_message.
        showFinishDialog(activity);
    }

    /** Asked on Back while a clean runs. */
    public static void showStopCleanDialog(BaseActivity activity) {
        showExitDialog(activity);
    }
}
