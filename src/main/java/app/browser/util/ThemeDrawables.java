/*
 * Builds theme-coloured drawables and applies them to checkboxes, switches and views, and maps
 * MIME types to file icons. Colours and night mode are read from ThemeManager at each call, so the
 * result does not follow a later theme change unless the method runs again. Tinting works in one
 * of two ways: a ColorStateList tint on a wrapped drawable, or a StateListDrawable that holds
 * separately tinted checked and unchecked images.
 */
package app.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import util.ColorUtils;
import util.DrawableUtils;
import res.DrawableCache;
import theme.ThemeManager;
import com.prisario.browser.R;

public class ThemeDrawables {

    /**
     * A ColorStateList takes the first state set that matches, so STATE_CHECKED must come before
     * DEFAULT_STATE, which is the fallback. Setting the default state makes the drawable start in
     * the unchecked colour.
     */
    public static Drawable createTintedDrawable(Resources resources, int checkedDrawableId, int checkedColor, int uncheckedColor) {
        Drawable drawable = resources.getDrawable(checkedDrawableId);
        int[][] mStates = new int[][]{
                ColorUtils.STATE_CHECKED,
                ColorUtils.DEFAULT_STATE,
        };
        int[] mColors = new int[]{
                checkedColor,
                uncheckedColor
        };
        ColorStateList colorStateList = new ColorStateList(mStates, mColors);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        wrappedDrawable.setState(ColorUtils.DEFAULT_STATE);
        return wrappedDrawable;
    }

    /**
     * A borderWidth of 0 means no stroke, and borderColor is then ignored. The shape is the
     * default GradientDrawable rectangle.
     */
    public static Drawable createRoundRect(int color, float cornerRadius, int borderColor, int borderWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(cornerRadius);
        if (borderWidth != 0) {
            shape.setStroke(borderWidth, borderColor);
        }
        return shape;
    }

    /**
     * When focused and enabled, the drawable takes the accent colour. Otherwise it gets a
     * translucent overlay: white at alpha 0x1A (26/255, about 10%) at night, and black at alpha
     * 0x29 (41/255, about 16%) by day.
     */
    public static Drawable createFocusDrawable(Resources resources) {
        Drawable drawable = resources.getDrawable(R.drawable.drawable7f080152);
        int[][] mStates = new int[][]{
                new int[]{android.R.attr.state_focused, android.R.attr.state_enabled},
                ColorUtils.DEFAULT_STATE,
        };
        int[] mColors = new int[]{
                ThemeManager.getInstance().getAccentColor(),
                ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF
                        : 0x29000000
        };
        ColorStateList colorStateList = new ColorStateList(mStates, mColors);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        wrappedDrawable.setState(ColorUtils.DEFAULT_STATE);
        return wrappedDrawable;
    }

    /**
     * A null checkbox or a missing drawable leaves the checkbox unchanged. The {0} state set
     * matches any state, so it is added after the checked state as the fallback. The background is
     * cleared so that only the button drawable shows.
     */
    public static void tintCheckBox(Context context, AppCompatCheckBox checkBox, int checkedId, int uncheckedId) {
        if (checkBox == null) {
            return;
        }
        Drawable checked = DrawableCache.getDrawable(context, checkedId);
        Drawable unchecked = DrawableCache.getDrawable(context, uncheckedId);
        if (checked == null || unchecked == null) {
            return;
        }
        checked.setTint(ThemeManager.getInstance().getAccentColor());
        unchecked.setTint(ThemeManager.getInstance().loadNightMode() ? 0xFF4C525C : 0xFFCCCCCC);
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{0}, unchecked);
        checkBox.setButtonDrawable(drawable);
        checkBox.setBackground(null);
    }

    /**
     * With applyBackground, both states use the title text colour, so the two states differ only
     * in shape. Without it, checked uses the accent colour and unchecked uses the hint colour.
     */
    public static void setVectorCheckBox(Activity activity, AppCompatCheckBox checkBox, boolean applyBackground) {
        final VectorDrawableCompat checked = VectorDrawableCompat.create(activity.getResources(), R.drawable.drawable7f0807cb, activity.getTheme());
        final VectorDrawableCompat unchecked = VectorDrawableCompat.create(activity.getResources(), R.drawable.drawable7f0807cc, activity.getTheme());
        if (checked == null || unchecked == null) {
            return;
        }
        final ThemeManager themeManager = ThemeManager.getInstance();
        checked.setTint(applyBackground ? themeManager.getTitleTextColor() : themeManager.getAccentColor());
        unchecked.setTint(applyBackground ? ThemeManager.getInstance().getTitleTextColor() : ThemeManager.getInstance().getTextColorHint());

        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{0}, unchecked);
        checkBox.setButtonDrawable(drawable);
        checkBox.setBackground(null);
    }

    /**
     * Only the checked image is tinted, and the unchecked one keeps its own colours. The 250 ms
     * fades smooth the change between states. The background is left as it is.
     */
    public static void setToggleCheckBox(Activity activity, AppCompatCheckBox checkBox, boolean applyBackground) {
        final VectorDrawableCompat checked = VectorDrawableCompat.create(activity.getResources(), R.drawable.drawable7f080311, activity.getTheme());
        final VectorDrawableCompat unchecked = VectorDrawableCompat.create(activity.getResources(), R.drawable.drawable7f080313, activity.getTheme());
        if (checked == null || unchecked == null) {
            return;
        }
        checked.setTint(applyBackground ? ThemeManager.getInstance().getTitleTextColor() : ThemeManager.getInstance().getAccentColor());
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{0}, unchecked);
        drawable.setExitFadeDuration(250);
        drawable.setEnterFadeDuration(250);
        checkBox.setButtonDrawable(drawable);
    }

    public static Drawable createRoundedBackground(float cornerRadius) {
        // Fixed night and day greys with no border.
        int bgColor = ThemeManager.getInstance().loadNightMode() ? 0xFF262729 : 0xFFEFEFF0;
        return createRoundRect(bgColor, cornerRadius, 0, 0);
    }


    /**
     * A null view is ignored. The pill colour depends on night mode.
     */
    public static void setRoundBackground(View view) {
        if (view != null) {
            boolean isNightMode = ThemeManager.getInstance().loadNightMode();
            Drawable background = DrawableUtils.createRoundedDrawable(1000f, isNightMode ? 0xFF37383B : 0xFFF5F6F7);
            view.setBackground(background);
        }
    }

    /**
     * Thumbs use the accent colour when checked and grey when unchecked, with a darker grey at
     * night. Tracks use the same colours at alpha 137 (0x89, about 54%); for example, accent
     * 0xFF2196F3 gives a track of 0x892196F3. The same two lists are shared by every switch
     * passed.
     */
    public static void tintSwitches(SwitchCompat... switches) {
        int uncheckedColor = ThemeManager.getInstance().loadNightMode() ? 0xFF4C525C : 0xFFCCCCCC;
        int checkedColor = ThemeManager.getInstance().getAccentColor();

        int[] thumbColors = new int[]{
                checkedColor,
                uncheckedColor
        };
        ColorStateList thumbList = new ColorStateList(new int[][]{
                {android.R.attr.state_checked},
                ColorUtils.DEFAULT_STATE,
        }, thumbColors);

        int checkedTrackColor = androidx.core.graphics.ColorUtils.setAlphaComponent(checkedColor, 137);
        int uncheckedTrackColor = androidx.core.graphics.ColorUtils.setAlphaComponent(uncheckedColor, 137);
        int[] trackColors = new int[]{
                checkedTrackColor,
                uncheckedTrackColor
        };
        ColorStateList trackList = new ColorStateList(new int[][]{
                {android.R.attr.state_checked},
                ColorUtils.DEFAULT_STATE,
        }, trackColors);
        for (SwitchCompat switchCompat : switches) {
            switchCompat.setThumbTintList(thumbList);
            switchCompat.setTrackTintList(trackList);
        }
    }

    /**
     * The checks run in order and the first match wins. "image/png" gets the image icon,
     * "text/html" the text icon, and "application/pdf" the PDF icon through contains. Null, empty
     * or unmatched types such as "application/zip" fall back to R.drawable.res.
     */
    public static int getFileIconRes(String mimeType) {
        int res = R.drawable.res;
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.startsWith("audio")) {
                res = R.drawable.res_0173;
            } else if (mimeType.startsWith("image")) {
                res = R.drawable.res_01bd;
            } else if (mimeType.startsWith("text")) {
                res = R.drawable.res_01c3;
            } else if (mimeType.startsWith("video")) {
                res = R.drawable.res_01c5;
            } else if (mimeType.equals("application/vnd.android.package-archive")) {
                //apk
                res = R.drawable.res_0171;
            } else if (mimeType.contains("pdf")) {
                res = R.drawable.res_01c1;
            }
        }
        return res;
    }

    public static Drawable getCursorDrawable(Resources resources) {
        return app.fileutils.AppUtils.createTintedIcon(resources);
    }
}
