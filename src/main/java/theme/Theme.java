/*
 * Gives every colour a default so a skin need only override a few. Most getters resolve to
 * getBackgroundColor, getAccentColor, getTextColor or getSecondaryTextColor, and every light or
 * dark choice comes from isLightTheme. Overriding a root such as getBackgroundColor or
 * getAccentColor therefore moves every getter that delegates to it, while overriding a leaf like
 * getColor changes only that one.
 */
package theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

/**
 * A skin of the app: its colours, derived where a skin does not set them from whether it is light
 * (by default from the luminance of its background colour) and from its accent colour.
 */
public interface Theme {

    /**
     * Packed ARGB int that getAccentColor returns when a skin sets no accent.
     */
    int DEFAULT_ACCENT = -484559;

    // ---- kind ----

    default int getType() {
        // Returns 0 unless overridden; other code compares this value, for example checking for 2
        // before treating a skin as a picture skin.
        return 0;
    }

    default int getThemeId() {
        return 0;
    }

    /**
     * The default ignores the id, so getThemeId keeps returning 0 unless both are overridden.
     */
    default void setThemeId(int id) {
    }

    default boolean isCustom() {
        return false;
    }

    default boolean isLightTheme() {
        // calculateLuminance returns 0 to 1. The default white background gives 1.0 and so counts
        // as light, while 0xFF2B2B2B falls well below 0.5 and counts as dark.
        return ColorUtils.calculateLuminance(getBackgroundColor()) >= 0.5;
    }

    default boolean isDarkTheme() {
        return !isLightTheme();
    }

    default boolean isLight() {
        return isLightTheme();
    }

    default boolean isDayTheme() {
        return isLightTheme();
    }

    /** Whether dialogs are drawn light; they follow the theme. */
    default boolean isDialogDayTheme() {
        return isDayTheme();
    }

    default boolean isDark() {
        return isDarkTheme();
    }

    default boolean isDarkMode() {
        return isDarkTheme();
    }

    /** The style ads and dialogs take from the theme: 1 dark, 0 light. */
    default int getStyle() {
        return isDarkTheme() ? 1 : 0;
    }

    default boolean isNightMode() {
        return isDarkTheme();
    }

    default boolean isDarkBackground() {
        return isDarkTheme();
    }

    default boolean isLightStatusBar() {
        return isLightTheme();
    }

    /** The navigation bar takes the background colour of the skin. */
    default int getNavigationBarColor() {
        return getBackgroundColor();
    }

    default boolean isLightNavigationBar() {
        return isLightTheme();
    }

    default boolean isLightToolbar() {
        return isLightTheme();
    }

    default boolean isShadowEnabled() {
        return false;
    }

    // ---- background ----

    default int getBackgroundColor() {
        return Color.WHITE;
    }

    default Drawable getBackgroundDrawable() {
        // A new drawable is built on each call, so changes one caller makes to it do not reach
        // another.
        return new ColorDrawable(getBackgroundColor());
    }

    default Drawable getHeaderDrawable() {
        return null;
    }

    default Drawable getCornerDrawable() {
        return null;
    }

    default int getAlpha() {
        return 255;
    }

    default int getPrimaryColor() {
        // The primary and title background colours follow the background unless a skin overrides
        // getPrimaryColor.
        return getBackgroundColor();
    }

    default int getTitleBackgroundColor() {
        return getPrimaryColor();
    }

    default Drawable getDialogBackground() {
        // Dialogs, pop-ups and cards all resolve to a flat drawable of getDialogColor: white on
        // light skins and 0xFF2B2B2B on dark ones.
        return new ColorDrawable(getDialogColor());
    }

    /** The background of the list pop-ups. */
    default Drawable getPopupBackground() {
        return getDialogBackground();
    }

    /** The card a floating dialog's content sits on. */
    default Drawable getCardDrawable() {
        return getDialogBackground();
    }

    /** A dialog without a custom background takes the theme's own background. */
    default Drawable getDefaultBackground() {
        return getBackgroundDrawable();
    }

    default int getDialogColor() {
        return isLightTheme() ? Color.WHITE : 0xFF2B2B2B;
    }

    default int getDialogBackgroundColor() {
        return getDialogColor();
    }

    default int getItemImageBackgroundColor() {
        return isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
    }

    // ---- accent ----

    default int getAccentColor() {
        // The theme, button, highlight and secondary accent colours all chain here, so one
        // override recolours them all; getColor goes through getThemeColor first.
        return DEFAULT_ACCENT;
    }

    default int getThemeColor() {
        return getAccentColor();
    }

    default int getColor() {
        return getThemeColor();
    }

    default int getSecondaryAccentColor() {
        return getAccentColor();
    }

    default int getHighlightAccent() {
        return getAccentColor();
    }

    default int getHighlightColor() {
        return getAccentColor();
    }

    default int getButtonColor() {
        return getAccentColor();
    }

    // ---- text and icons ----

    default int getTextColor() {
        // On the default white skin every primary text getter gives 0xDE000000, which is black
        // with partial alpha; dark skins get opaque white.
        return isLightTheme() ? 0xDE000000 : Color.WHITE;
    }

    default int getTextColorPrimary() {
        return getTextColor();
    }

    default int getPrimaryTextColor() {
        return getTextColor();
    }

    default int getTitleColor() {
        return getTextColor();
    }

    default int getItemTextColor() {
        return getTextColor();
    }

    default int getDialogTextColor() {
        return getTextColor();
    }

    default int getToolbarTextColor() {
        return getTextColor();
    }

    default int getSecondaryTextColor() {
        return isLightTheme() ? 0x8A000000 : 0xB3FFFFFF;
    }

    default int getTextColorSecondary() {
        return getSecondaryTextColor();
    }

    default int getItemTextExtraColor() {
        return getSecondaryTextColor();
    }

    default int getSecondaryColor() {
        return getSecondaryTextColor();
    }

    default int getIconColor() {
        return isLightTheme() ? 0x8A000000 : Color.WHITE;
    }

    default int getTintColor() {
        return getIconColor();
    }

    // ---- lines and touch feedback ----

    default int getDividerColor() {
        // Lines and ripples are low-alpha black on light skins and low-alpha white on dark ones,
        // and the border and pressed colours follow them.
        return isLightTheme() ? 0x1F000000 : 0x1FFFFFFF;
    }

    default int getBorderColor() {
        return getDividerColor();
    }

    default int getRippleColor() {
        return isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
    }

    default int getPressedColor() {
        return getRippleColor();
    }
}
