/*
 * Shows a short message as a pill-shaped label in the current theme color with white centered
 * text, through DialogManager rather than a system toast. The bottom and top variants build the
 * same dialog and differ only in gravity. The Res variants first resolve a string resource through
 * the activity.
 */
package app.gallery.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import com.prisario.gallery.base.BaseActivity;

import app.util2.DensityUtils;
import util.ScreenUtils;
import dialog.DialogBuilder;
import dialog.DialogManager;
import dialog.DialogPosition;
import dialog.DialogTextOptions;
import theme.ThemeManager;

public class ToastUtils {

    public static void showBottomToastRes(BaseActivity activity, int resId) {
        // Resolves the text with activity.getString(), so resId must be a string resource.
        showBottomToast(activity, activity.getString(resId));
    }

    public static void showBottomToast(BaseActivity activity, String text) {
        GradientDrawable bg = new GradientDrawable();
        // A 100 dp radius fully rounds the ends of any label under 200 dp tall, which gives the
        // pill shape.
        bg.setCornerRadius(DensityUtils.dpToPx(activity, 100));
        bg.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        // The offset is one fifth of the screen height, so a 2000 px tall screen gives 400 px.
        DialogManager.show(new DialogBuilder(activity)
                .setText(text)
                .setDuration(0)
                .setTextOptions(new DialogTextOptions().setHorizontalPadding(DensityUtils.dpToPx(activity, 16))
                        .setGravity(Gravity.CENTER)
                        .setVerticalPadding(DensityUtils.dpToPx(activity, 6))
                        .setBackground(bg)
                        .setTextColor(Color.WHITE))
                .setPosition(new DialogPosition().setGravity(Gravity.BOTTOM | Gravity.CENTER)
                        .setYOffset(ScreenUtils.getScreenHeight(activity) / 5)));
    }

    public static void showTopToastRes(BaseActivity activity, int resId) {
        showTopToast(activity, activity.getString(resId));
    }

    public static void showTopToast(BaseActivity activity, String text) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtils.dpToPx(activity, 100));
        bg.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        // Identical to showBottomToast except for TOP gravity, so a style change must be made in
        // both methods.
        DialogManager.show(new DialogBuilder(activity)
                .setText(text)
                .setDuration(0)
                .setTextOptions(new DialogTextOptions().setHorizontalPadding(DensityUtils.dpToPx(activity, 16))
                        .setGravity(Gravity.CENTER)
                        .setVerticalPadding(DensityUtils.dpToPx(activity, 6))
                        .setBackground(bg)
                        .setTextColor(Color.WHITE))
                .setPosition(new DialogPosition().setGravity(Gravity.TOP | Gravity.CENTER)
                        .setYOffset(ScreenUtils.getScreenHeight(activity) / 5)));
    }
}
