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

    /** The toolbar's background: the primary drawable unless a skin gives its own. */
    default Drawable getToolbarBackground() {
        return getPrimaryDrawable();
    }
}
