/*
 * Builds colours, colour state lists and state drawables for views. The alpha and blend helpers
 * work on packed ARGB ints. The state-list builders pair the shared state arrays declared here
 * with colours or drawable resources. Many two-colour create methods only forward to
 * createColorStateList(normalColor, stateColor), so a change there changes all of them.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

/**
 * 颜色工具类
 */
public class ColorUtils {

    /**
     * 为颜色设置透明度
     * @param color 原始颜色
     * @param alpha 透明度 0.0-1.0
     * @return 设置透明度后的颜色
     */
    /** The colour of download progress: the theme's main colour. */
    public static int getDownloadColor() {
        // Reads from the ThemeManager singleton on every call instead of caching, so it returns
        // whatever main colour the theme holds at that moment.
        return theme.ThemeManager.getInstance().getMainColor();
    }

    /**
     * Clamps alpha into 0..1, scales it to 0..255 and puts it in the top byte. Alpha 0.5 gives 127
     * after truncation, so 0xFF336699 becomes 0x7F336699.
     */
    public static int withAlpha(int color, float alpha) {
        if (alpha < 0f) {
            alpha = 0f;
        }
        if (alpha > 1f) {
            alpha = 1f;
        }
        int a = (int) (alpha * 255);
        // Masking with 0x00FFFFFF drops the original alpha, so only the new value remains.
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * The empty set matches any state, so in a state list it must come last as the fallback. The
     * alias names below share these same array instances.
     */
    public static final int[] STATE_EMPTY = new int[0];
    public static final int[] STATE_DEFAULT = STATE_EMPTY;
    public static final int[] STATE_NORMAL = STATE_EMPTY;
    public static final int[] DEFAULT_STATE = STATE_EMPTY;
    public static final int[] DEFAULT_STATE_SET = STATE_EMPTY;
    public static final int[] STATES_DEFAULT = STATE_EMPTY;
    public static final int[] normalState = STATE_EMPTY;
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] PRESSED_STATE = STATE_PRESSED;
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATES_SELECTED = STATE_SELECTED;
    public static final int[] selectedState = STATE_SELECTED;
    /** A select box's "checked": its callers (ImageViews) call setSelected, never setChecked. */
    public static final int[] STATE_CHECKED = {android.R.attr.state_selected};
    public static final int[] stateChecked = STATE_CHECKED;
    public static final int[] stateUnchecked = {-android.R.attr.state_checked};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] ENABLED_STATE = STATE_ENABLED;
    /**
     * A negative attribute id means that state must be absent, so this set matches only a view
     * that is not enabled.
     */
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] DISABLED_STATE = STATE_DISABLED;
    public static final int[] STATE_ACTIVE = {android.R.attr.state_activated};
    public static final int[] STATE_INACTIVE = {-android.R.attr.state_activated};

    public static int blendColors(int color1, int color2, float ratio) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int a1 = Color.alpha(color1);

        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        int a2 = Color.alpha(color2);

        // Linear mix per channel: ratio 0 gives color1 and ratio 1 gives color2. Red 100 blended
        // toward 200 at 0.25 gives 125. The int cast truncates any fraction.
        int r = (int) (r1 + (r2 - r1) * ratio);
        int g = (int) (g1 + (g2 - g1) * ratio);
        int b = (int) (b1 + (b2 - b1) * ratio);
        int a = (int) (a1 + (a2 - a1) * ratio);

        return Color.argb(a, r, g, b);
    }

    /** The same mix with the ratio first (the app.util2 form). */
    public static int blendColors(float ratio, int from, int to) {
        // Only reorders the arguments; from is the colour returned at ratio 0.
        return blendColors(from, to, ratio);
    }

    /**
     * Accepts strings starting with # or with 0x, checking the prefix case-insensitively. For 0x,
     * the lowercased string has 0x swapped for # before Color.parseColor, so "0xff00ff00" becomes
     * "#ff00ff00". Any other form, or a parse error, returns defaultColor.
     */
    public static int parseColorOr(String colorStr, int defaultColor) {
        if (TextUtils.isEmpty(colorStr)) {
            return 0;
        }
        try {
            String lowerStr = colorStr.toLowerCase();
            if (lowerStr.startsWith("#")) {
                return Color.parseColor(colorStr);
            }
            if (lowerStr.startsWith("0x")) {
                return Color.parseColor(lowerStr.replace("0x", "#"));
            }
        } catch (Exception e) {
            Logger.d("ColorUtils", e);
        }
        return defaultColor;
    }

    /** normalColor, and stateColor while checked, selected or disabled. */
    public static ColorStateList createColorStateList(int normalColor, int stateColor) {
        // ColorStateList picks the first matching row. Checked therefore comes ahead of selected
        // and disabled, and the empty row has to stay last as the catch-all.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, STATE_SELECTED, STATE_DISABLED, STATE_EMPTY},
                new int[]{stateColor, stateColor, stateColor, normalColor});
    }

    /** normalColor, selectedColor while selected or pressed, disabledColor while disabled. */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor, int disabledColor) {
        // Disabled is listed first, so a disabled view shows disabledColor even while selected or
        // pressed.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_PRESSED, STATE_EMPTY},
                new int[]{disabledColor, selectedColor, selectedColor, normalColor});
    }

    /**
     * Forwards to the two-colour createColorStateList. The create methods below with two
     * arguments, and blend, forward in the same way.
     */
    public static ColorStateList createSelectedColorList(int normalColor, int stateColor) {
        return createColorStateList(normalColor, stateColor);
    }

    public static ColorStateList createStateList(int normalColor, int stateColor) {
        return createColorStateList(normalColor, stateColor);
    }

    public static ColorStateList createTintList(int normalColor, int stateColor) {
        return createColorStateList(normalColor, stateColor);
    }

    public static ColorStateList createColorList(int normalColor, int stateColor) {
        return createColorStateList(normalColor, stateColor);
    }

    public static ColorStateList createStateColorList(int normalColor, int stateColor) {
        return createColorStateList(normalColor, stateColor);
    }

    public static ColorStateList createStateColors(int normalColor, int stateColor) {
        return createColorStateList(normalColor, stateColor);
    }

    public static ColorStateList blend(int normalColor, int stateColor) {
        return createColorStateList(normalColor, stateColor);
    }

    /** normalColor, pressedColor while pressed (the color list of a ripple). */
    public static ColorStateList createRippleColor(int normalColor, int pressedColor) {
        // Pressed comes first because the empty row would otherwise match every state.
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_EMPTY}, new int[]{pressedColor, normalColor});
    }

    public static Drawable createPressedDrawable(int normalColor, int pressedColor) {
        return DrawableUtils.createSelector(normalColor, pressedColor);
    }

    /** resIds[0] normally, resIds[1] while selected. */
    public static StateListDrawable createStateDrawable(Context context, int[] resIds) {
        // resIds needs at least one id. With a single id there is no selected row, and the
        // drawable always shows resIds[0].
        StateListDrawable drawable = new StateListDrawable();
        if (resIds.length > 1) {
            // The selected row is added before the empty row because StateListDrawable uses the
            // first state that matches.
            drawable.addState(STATE_SELECTED, ContextCompat.getDrawable(context, resIds[1]));
        }
        drawable.addState(STATE_EMPTY, ContextCompat.getDrawable(context, resIds[0]));
        return drawable;
    }
}
