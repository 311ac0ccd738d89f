/*
 * Supplies every ThemeColors value from a few base ones, so a skin overrides only what differs.
 * Luminance of the background decides light or dark, and the disabled, divider, ripple and
 * placeholder colours then pick translucent black on light backgrounds and translucent white on
 * dark ones. The other getters chain to a sibling: primary and card fall back to background,
 * status bar to primary, and title and primary text to the text colour. Overriding one base getter
 * therefore changes every getter chained after it.
 */
package skin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

/**
 * Base of the app's skins (ColorTheme, WebDefaultTheme); each overrides the colours it defines.
 * The gallery screens read every skin through ThemeColors: a colour a skin does not define follows
 * its background (light or dark) and its accent, as the Theme defaults do.
 */
public abstract class BaseTheme implements ThemeColors {

    @Override
    public int getAccentColor() {
        return DEFAULT_ACCENT;
    }

    @Override
    public Drawable getBackIcon() {
        return null;
    }

    @Override
    public int getBackgroundColor() {
        // A white background makes isLightTheme() true by default, which selects the black-based
        // variants below.
        return Color.WHITE;
    }

    @Override
    public int getCardColor() {
        return getBackgroundColor();
    }

    @Override
    public int getDefaultAccent() {
        return DEFAULT_ACCENT;
    }

    @Override
    public int getDisabledColor() {
        // Alpha 0x61, about 38%, over black or white.
        return isLightTheme() ? 0x61000000 : 0x61FFFFFF;
    }

    @Override
    public int getDividerColor() {
        // Alpha 0x1F, about 12%.
        return isLightTheme() ? 0x1F000000 : 0x1FFFFFFF;
    }

    @Override
    public int getFooterGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getHighlightAccent() {
        return getAccentColor();
    }

    @Override
    public int getHintColor() {
        return getDisabledColor();
    }

    @Override
    public int getIconTint() {
        return getIconColor();
    }

    @Override
    public int getMaskColor() {
        return 0x66000000;
    }

    @Override
    public int getNavigationColor() {
        return getNavigationBarColor();
    }

    @Override
    public int getOutlineColor() {
        return getDividerColor();
    }

    @Override
    public int getPlaceholderColor() {
        // Alpha 0x0D, about 5%.
        return isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
    }

    @Override
    public Drawable getPrimaryDrawable() {
        // Creates a new ColorDrawable on each call, so one caller changing it does not affect
        // another's.
        return new ColorDrawable(getPrimaryColor());
    }

    @Override
    public int getPrimaryColor() {
        return getBackgroundColor();
    }

    @Override
    public int getPrimaryTextColor() {
        return getTextColor();
    }

    @Override
    public int getPrimaryTint() {
        return getRippleColor();
    }

    @Override
    public int getResolvedAccent() {
        return getAccentColor();
    }

    @Override
    public int getRippleColor() {
        // Alpha 0x1A, about 10%.
        return isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
    }

    @Override
    public int getScrimColor() {
        // Alpha 0x99, about 60% black, whatever the skin.
        return 0x99000000;
    }

    @Override
    public int getSelectionColor() {
        // Keeps the accent's RGB and replaces its alpha with 0x40, about 25%; for example, accent
        // 0xFF2A7BF6 gives 0x402A7BF6.
        return (getAccentColor() & 0x00FFFFFF) | 0x40000000;
    }

    @Override
    public int getSeparatorColor() {
        return getDividerColor();
    }

    @Override
    public int getShadowColor() {
        // Alpha 0x33, about 20% black.
        return 0x33000000;
    }

    @Override
    public int getStatusBarColor() {
        return getPrimaryColor();
    }

    @Override
    public int getSubtitleColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getSubtitleGravity() {
        return Gravity.START;
    }

    @Override
    public int getTitleColor() {
        return getTextColor();
    }

    @Override
    public int getTitleGravity() {
        return Gravity.START;
    }

    @Override
    public boolean isDarkTheme() {
        return !isLightTheme();
    }

    @Override
    public boolean isLightPrimary() {
        // calculateLuminance returns a value from 0 to 1, and 0.5 is the cut-off, so white (1.0)
        // counts as light and black (0.0) as dark.
        return ColorUtils.calculateLuminance(getPrimaryColor()) >= 0.5;
    }

    @Override
    public boolean isLightTheme() {
        return ColorUtils.calculateLuminance(getBackgroundColor()) >= 0.5;
    }

    @Override
    public boolean supportsBlur() {
        return false;
    }
}
