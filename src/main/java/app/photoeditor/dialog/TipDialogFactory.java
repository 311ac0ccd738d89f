/*
 * Builds one of two tip dialogs for the DialogFactory contract: create chooses the basic layout
 * when needEncourageReview is true and the extended layout otherwise. Both builders start from
 * createBaseBuilder and show the dialog through DialogHelper before wiring its buttons. Positive
 * and negative taps go to the caller's listeners, together with the shown dialog and the matching
 * DialogInterface button constant. The type given to the constructor affects only the extended
 * layout's text.
 */
package app.photoeditor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import helper.DialogFactory;
import util.VersionCheck;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;

public class TipDialogFactory implements DialogFactory {


    /**
     * Fixed at construction. buildExtendedDialog compares it with 144 and 145, and any other value
     * leaves the layout's default text.
     */
    private final int type;

    public TipDialogFactory(int type) {
        this.type = type;
    }

    private Dialog buildExtendedDialog(Activity activity, DialogInterface.OnClickListener action,
                                       DialogInterface.OnClickListener cancel) {
        DialogHelper.DialogBuilder builder = createBaseBuilder(activity);
        builder.contentView = activity.getLayoutInflater().inflate(StringIds.dialog_tip_extended, null);
        // The dialog is shown before the listeners are set, so the lambdas below capture the shown
        // instance and pass it to the callbacks.
        CommonBaseDialog dialog = DialogHelper.show(activity, builder);
        View positiveButton = builder.contentView.findViewById(IdRes.positive_button);
        View negativeButton = builder.contentView.findViewById(IdRes.negative_button);
        // The buttons never dismiss the dialog themselves; closing it is left to the listeners,
        // which receive the dialog.
        negativeButton.setOnClickListener(v -> cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        positiveButton.setOnClickListener(v -> action.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        TextView contentText = builder.contentView.findViewById(IdRes.content_text);
        TextView extraText1 = builder.contentView.findViewById(IdRes.extra_text_1);
        TextView extraText2 = builder.contentView.findViewById(IdRes.extra_text_2);
        TextView extraText3 = builder.contentView.findViewById(IdRes.extra_text_3);
        if (type == 144) {
            // Android 13 and above
            if (VersionCheck.isAtLeast(33)) {
                contentText.setText(StringIds2.tip_message);
                // The three extra lines are made visible only on this branch; on lower API levels
                // they keep the visibility the layout defines.
                extraText1.setVisibility(View.VISIBLE);
                extraText2.setVisibility(View.VISIBLE);
                extraText3.setVisibility(View.VISIBLE);
            } else {
                contentText.setText(StringIds2.tip_message);
            }
        } else if (type == 145) {
            // For this type only the message text changes, and the extra lines stay as the layout
            // defines them.
            contentText.setText(StringIds2.tip_message_alt);
        }
        return dialog;
    }

    private Dialog buildBasicDialog(Activity activity, DialogInterface.OnClickListener action,
                                    DialogInterface.OnClickListener cancel) {
        DialogHelper.DialogBuilder builder = createBaseBuilder(activity);
        builder.contentView = activity.getLayoutInflater().inflate(StringIds.dialog_tip_basic, null);
        CommonBaseDialog dialog = DialogHelper.show(activity, builder);
        View positiveButton = builder.contentView.findViewById(IdRes.positive_button);
        View negativeButton = builder.contentView.findViewById(IdRes.negative_button);
        // No type-specific text is applied here; the basic layout is shown as inflated, with only
        // its two buttons wired.
        negativeButton.setOnClickListener(v -> cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        positiveButton.setOnClickListener(v -> action.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        return dialog;
    }

    /**
     * Shared defaults for both layouts: the dialog can be dismissed by back press or an outside
     * touch, is animated, and uses the common dialog background.
     */
    private DialogHelper.DialogBuilder createBaseBuilder(Activity activity) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity, true);
        builder.background = AppCompatResources.getDrawable(activity, DrawableRes.dialog_background);
        builder.cancelable = true;
        builder.touchOutside = true;
        builder.animated = true;
        return builder;
    }


    @Override
    public Dialog create(Activity activity, boolean needEncourageReview,
                         DialogInterface.OnClickListener action,
                         DialogInterface.OnClickListener cancel) {
        if (needEncourageReview) {
            return buildBasicDialog(activity, action, cancel);
        }
        return buildExtendedDialog(activity, action, cancel);
    }
}
