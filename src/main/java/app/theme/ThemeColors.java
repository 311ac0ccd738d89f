package app.theme;

import android.graphics.drawable.Drawable;

/**
 * Colours, drawables and gravities a theme supplies. Int colours are packed ARGB values, as in
 * android.graphics.Color.
 */
public interface ThemeColors extends theme.Theme {
    /** The secondary text colour of a light (dark grey) or dark (light grey) skin. */
    static int getTextColorSecondary(boolean light) {
        return light ? 0x8A000000 : 0xB3FFFFFF;
    }

    /** The icon colour of a dark (white) or light (dark grey) skin. */
    static int getIconColor(boolean dark) {
        return dark ? 0xFFFFFFFF : 0x8A000000;
    }

    /** The disabled icon colour of a dark or light skin. */
    static int getIconDisabledColor(boolean dark) {
        return dark ? 0x4DFFFFFF : 0x42000000;
    }

    int getAccentColor();

    Drawable getBackIcon();

    int getBackgroundColor();

    int getCardColor();

    int getDefaultAccent();

    int getDisabledColor();

    int getDividerColor();

    int getFooterGravity();

    int getHighlightAccent();

    int getHintColor();

    int getIconTint();

    int getMaskColor();

    int getNavigationColor();

    int getOutlineColor();

    int getPlaceholderColor();

    Drawable getPrimaryDrawable();

    int getPrimaryColor();

    int getPrimaryTextColor();

    int getPrimaryTint();

    int getResolvedAccent();

    int getRippleColor();

    int getScrimColor();

    int getSelectionColor();

    int getSeparatorColor();

    int getShadowColor();

    int getStatusBarColor();

    int getSubtitleColor();

    int getSubtitleGravity();

    int getTitleColor();

    int getTitleGravity();

    boolean isDarkTheme();

    boolean isLightPrimary();

    boolean isLightTheme();

    boolean supportsBlur();

    /** The close icon; the back icon unless a skin gives its own. */
    default Drawable getCloseIcon() {
        return getBackIcon();
    }

    /** Whether the system bars take dark icons. */
    default boolean isLightBars() {
        return isLightTheme();
    }

    default boolean isLightStatus() {
        return isLightStatusBar();
    }

    /** The toolbar's background: the primary drawable unless a skin gives its own. */
    default Drawable getToolbarBackground() {
        return getPrimaryDrawable();
    }
}
