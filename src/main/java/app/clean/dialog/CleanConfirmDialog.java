/*
 * Shows a confirmation dialog with a check box: once the user ticks it and confirms, a stored flag
 * stops the dialog from showing again.
 */
package app.clean.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.view.SelectBox;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.filetools.BigFileHintPrefs;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper.DialogBuilder;
import app.dialogstyle.DialogStyle;
import app.dialogstyle.DialogStyleImpl;
import app.util.DialogUtil;
import app.util.FileOpener;
import windowing.ActionListener;

public class CleanConfirmDialog {

    public static void dismissDialog() {
        CommonBaseDialog.dismissAll();
    }

    private static View createView(Activity activity) {
        return activity.getLayoutInflater().inflate(LayoutRes.lite_clean_confirm, null);
    }


    public static void showSelectDialog(final BaseActivity activity) {
        // Once the big-file hint flag is set, the dialog is skipped without building anything.
        if (BigFileHintPrefs.getInstance().isBigFileHint()) {
            return;
        }
        DialogStyle style = new DialogStyleImpl(activity);
        DialogBuilder builder = DialogFactory.buildDialogWithBackground(activity, style.setDarkMode(true));
        builder.contentView = createView(activity);
        FileOpener.setContent(builder.contentView);
        // The select box is taken from the inflated content view and captured by the confirm
        // handler, which reads its state at click time.
        final SelectBox selectBox = builder.contentView.findViewById(IdRes.selectBox);
        selectBox.setImageResource(DrawableRes.selector_check_box);
        builder.positiveText = activity.getResources().getString(StringRes.confirm);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CleanConfirmDialog.dismissDialog();
                // Leaving the box unticked, or closing the dialog any way other than confirm,
                // leaves the flag unset so the dialog appears next time.
                if (selectBox.isSelected()) {
                    BigFileHintPrefs.getInstance().setBigFileHint(true);
                }
            }
        };
        // Bottom-anchored and always dismissible; action codes go to the activity.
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
}
