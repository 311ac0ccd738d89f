/*
 * Builds pre-styled dialog builders that callers fill with text and listeners and then show, plus
 * one ready-made update prompt. Each builder method creates a fresh builder and turns on immersive
 * navigation only when the context is a BaseActivity in immersive mode. It then sets text sizes,
 * colours, button backgrounds and a 0.5 dim. buildThemedDialog follows the current Theme's light
 * or dark flag. buildPlainDialog and buildSheet fix white text on the rounded background from
 * createRoundedBackground, and read the theme for its accent colour (and, in buildSheet, for the
 * button background colours). showUpdateDialog fills a themed builder and hands it to
 * DialogHelper.show.
 */
package app.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.prisario.music.activity.base.BaseActivity;

import app.dialog3.BaseWebDialog;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import app.res.ColorRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import util.ActionHelper;
import util.AppContext;
import util.ToastUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import theme.Theme;
import theme.ThemeManager;

public class DialogFactory {
    /**
     * Build a themed action dialog builder with app-wide defaults.
     */
    public static DialogHelper.DialogBuilder buildThemedDialog(Context context) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(context);
        // The flag is only ever switched on here; for any other context the builder keeps whatever
        // value create gave it.
        if (context instanceof BaseActivity && ((BaseActivity) context).isImmersiveMode()) {
            builder.immersiveNavigation = true;
        }
        // The theme is read once per call, so a builder made before a theme change keeps the old
        // colours.
        Theme theme = ThemeManager.getInstance().getTheme();

        builder.background = theme.getDialogBackground();
        builder.cancelable = true;
        builder.titleTextSize = DensityUtils.sp2px(context, 18f);
        builder.messageTextSize = DensityUtils.sp2px(context, 15f);

        builder.positiveButtonColor = Color.WHITE;

        // Light themes get black text with alpha 0xDE on the negative and neutral buttons, dark
        // themes white text with alpha 0xCC.
        int buttonBackgroundColor = theme.isLightTheme() ? 0xDE000000 : 0xCCFFFFFF;
        builder.negativeButtonColor = buttonBackgroundColor;
        builder.neutralButtonColor = buttonBackgroundColor;

        builder.titleColor = theme.getPrimaryTextColor();
        builder.messageColor = theme.getSecondaryTextColor();
        builder.layoutId = LayoutRes.dialog_action;

        // Colour pair handed to createSelector for the negative and neutral buttons; buildSheet
        // computes the same pair, so a change here should be mirrored there.
        int rippleBackgroundColor = theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
        int rippleParticleColor = theme.isLightTheme() ? 0x26000000 : 0x33FFFFFF;

        // Only the positive button takes the theme accent as its background, under its fixed white
        // text.
        builder.positiveButtonBackground = DrawableUtils.createSelector(theme.getThemeColor(), 0x33FFFFFF, 1000f);
        builder.negativeButtonBackground = DrawableUtils.createSelector(rippleBackgroundColor, rippleParticleColor, 1000f);
        builder.neutralButtonBackground = DrawableUtils.createSelector(rippleBackgroundColor, rippleParticleColor, 1000f);
        builder.dimAmount = 0.5f;
        return builder;
    }

    /** The themed action dialog builder under the name the URL and convert screens call. */
    public static DialogHelper.DialogBuilder createBuilder(Context context) {
        return buildThemedDialog(context);
    }

    /**
     * A new GradientDrawable is made per call, so no two builders share one drawable; the colour
     * resolves through the caller's context while the 12dp radius is converted with the context
     * from AppContext.
     */
    private static Drawable createRoundedBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(ColorRes.dialog_background));
        drawable.setCornerRadius(DensityUtils.dp2px(AppContext.get().getContext(), 12f));
        return drawable;
    }

    /**
     * Build a dialog builder with fixed light-on-dark colors.
     */
    public static DialogHelper.DialogBuilder buildPlainDialog(Context context) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(context);
        // The theme supplies only the accent colour here; every text colour below is fixed, so
        // apart from the positive button this dialog looks the same on light and dark themes.
        Theme theme = ThemeManager.getInstance().getTheme();
        if (context instanceof BaseActivity && ((BaseActivity) context).isImmersiveMode()) {
            builder.immersiveNavigation = true;
        }

        builder.background = createRoundedBackground(context);
        builder.cancelable = true;
        builder.titleTextSize = DensityUtils.sp2px(context, 18f);
        builder.messageTextSize = DensityUtils.sp2px(context, 15f);

        builder.positiveButtonColor = Color.WHITE;
        builder.negativeButtonColor = 0xCCFFFFFF;
        builder.neutralButtonColor = 0xCCFFFFFF;

        builder.titleColor = Color.WHITE;
        // Message text is white with alpha 0xB3, dimmer than the fully white title.
        builder.messageColor = 0xB3FFFFFF;
        builder.layoutId = LayoutRes.dialog_action;

        builder.positiveButtonBackground = DrawableUtils.createSelector(theme.getThemeColor(), 0x33FFFFFF, 1000f);
        builder.negativeButtonBackground = DrawableUtils.createSelector(0x0DFFFFFF, 0x33FFFFFF, 1000f);
        builder.neutralButtonBackground = DrawableUtils.createSelector(0x0DFFFFFF, 0x33FFFFFF, 1000f);
        builder.dimAmount = 0.5f;
        return builder;
    }

    /**
     * Build a themed builder for {@link BaseWebDialog}.
     */
    public static BaseWebDialog.DialogCallback buildSheet(Context context)
    {
        // Styled like buildPlainDialog, with item text and selection colours added and no neutral
        // button configured.
        BaseWebDialog.DialogCallback callback = BaseWebDialog.DialogCallback.create(context, null);
        Theme theme = ThemeManager.getInstance().getTheme();

        if(context instanceof BaseActivity && ((BaseActivity) context).isImmersiveMode())
            callback.immersiveNavigation=true;

        callback.background = createRoundedBackground(context);
        callback.cancelable = true;
        callback.titleTextSize = DensityUtils.sp2px(context, 18f);

        callback.titleColor = Color.WHITE;

        callback.itemTextColor = Color.WHITE;
        callback.selectedColor = theme.getThemeColor();
        callback.layoutId = LayoutRes.dialog_sheet;

        callback.positiveButtonColor = Color.WHITE;
        callback.negativeButtonColor = 0xCCFFFFFF;

        // Unlike the fixed text colours above, the negative button background still follows the
        // light or dark theme, as in buildThemedDialog.
        int rippleBackgroundColor = theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
        int rippleParticleColor = theme.isLightTheme() ? 0x26000000 : 0x33FFFFFF;

        callback.positiveButtonBackground = DrawableUtils.createSelector(theme.getThemeColor(), 0x33FFFFFF, 1000f);
        callback.negativeButtonBackground = DrawableUtils.createSelector(rippleBackgroundColor, rippleParticleColor, 1000f);
        callback.dimAmount = 0.5f;
        return callback;
    }

    public static void showUpdateDialog(Activity activity) {
        DialogHelper.DialogBuilder builder = buildThemedDialog(activity);
        builder.tag = "UpdateVersion";
        builder.title = activity.getString(StringRes.update_title);
        builder.message = activity.getString(StringRes.update_message);
        builder.positiveButtonText = activity.getString(StringRes.update_confirm);
        builder.negativeButtonText = activity.getString(StringRes.cancel);
        // Only the positive button is given a listener here.
        builder.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every open CommonBaseDialog is dismissed first, then the store link is built
                // from this app's own package name and opened.
                CommonBaseDialog.dismissAll();
                ActionHelper.openLink(activity, ActionHelper.getStoreLink(activity.getPackageName()));
            }
        };
        // All builder fields must be set before this call.
        DialogHelper.show(activity, builder);
    }

    /**
     * Shows a short message over the current screen; the dialog that asks stays open.
     */
    public static void showMessage(Context context, int resId) {
        // Delegates to ToastUtils, so no dialog is created or dismissed.
        ToastUtils.showMessage(context, resId);
    }
}
