/*
 * Builds DialogBuilder instances preset from a DialogStyle and the current theme: the background
 * comes from chooseBackground, the dialog is cancelable, and fill and stroke colors follow the
 * theme's dark flag. createDialogByState and createDefaultDialog derive the style's dark and blur
 * settings from the device's screen type before delegating to buildDialog.
 */
package app.clean.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.resources5.TextStyleRes;
import app.dialog3.DialogHelper.DialogBuilder;
import app.dialogstyle.DialogStyle;
import app.dialogstyle.DialogStyleImpl;
import app.util.DeviceUtil;
import app.util.DialogUtil;
import theme.Theme;
import theme.ThemeManager;

public class DialogFactory {
    public static DialogBuilder buildDialog(Context context, DialogStyle style) {
        DialogBuilder builder = DialogUtil.createBuilder(context, style);
        builder.background = chooseBackground(style);
        builder.cancelable = true;
        Theme theme = ThemeManager.getInstance().getTheme();
        boolean dark = theme.isDark();
        // A dark theme gets translucent white fill and stroke, a light theme translucent black;
        // the stroke uses a lower alpha (0x8a) than the fill (0xdb).
        builder.backgroundColor = dark ? 0xdbFFFFFF : 0xdb000000;
        builder.strokeColor = dark ? 0x8aFFFFFF : 0x8a000000;
        return builder;
    }

    /**
     * Sets the same fields to the same values as buildDialog.
     */
    public static DialogBuilder buildStyledDialog(Context context, DialogStyle style) {
        DialogBuilder builder = DialogUtil.createBuilder(context, style);
        builder.background = chooseBackground(style);
        builder.cancelable = true;
        Theme theme = ThemeManager.getInstance().getTheme();
        boolean dark = theme.isDark();
        builder.backgroundColor = dark ? 0xdbFFFFFF : 0xdb000000;
        builder.strokeColor = dark ? 0x8aFFFFFF : 0x8a000000;
        return builder;
    }

    public static DialogBuilder createDialogByState(Context context) {
        DialogStyle dialogStyleImpl = new DialogStyleImpl(context);
        // Screen types 0 and 3 get a light style without blur, type 1 a dark style without blur,
        // and any other value a dark style with blur.
        switch (DeviceUtil.getScreenType(context)) {
            case 0:
                dialogStyleImpl.setDarkMode(false).setBlurEnabled(false);
                break;
            case 1:
                dialogStyleImpl.setDarkMode(true).setBlurEnabled(false);
                break;
            case 3:
                dialogStyleImpl.setDarkMode(false).setBlurEnabled(false);
                break;
            default:
                dialogStyleImpl.setDarkMode(true).setBlurEnabled(true);
                break;
        }
        DialogBuilder builder = buildDialog(context, dialogStyleImpl);
        builder.titleStyle = TextStyleRes.dialogTitle;
        return builder;
    }

    public static Drawable chooseBackground(DialogStyle style) {
        // Three cases: a custom transparent style gets a fully transparent drawable, a custom
        // opaque one the theme's dialog background, and a non-custom one the theme's default
        // background.
        if (style.hasCustomBackground()) {
            if (style.isTransparent()) {
                return new ColorDrawable(Color.TRANSPARENT);
            }
            return ThemeManager.getInstance().getTheme().getDialogBackground();
        }
        return ThemeManager.getInstance().getTheme().getDefaultBackground();
    }

    public static DialogBuilder createDefaultDialog(Context context) {
        DialogStyle style = new DialogStyleImpl(context).setDarkMode(true);

        int screenType = DeviceUtil.getScreenType(context);
        // Always dark here; blur is off only for screen types 0 and 1, so type 3 gets blur, unlike
        // in createDialogByState.
        if (screenType == 0 || screenType == 1) {
            style.setBlurEnabled(false);
        } else {
            style.setBlurEnabled(true);
        }

        return buildDialog(context, style);
    }

    public static DialogBuilder buildDialogWithBackground(Context context, DialogStyle style) {
        DialogBuilder builder = buildStyledDialog(context, style);
        builder.background = chooseBackground(style);
        return builder;
    }
}
