package colors;

import android.graphics.drawable.Drawable;

/**
 * Style of the native ad cards (ThemeManager.applyAdStyle): the values the news themes
 * (NewsDefaultTheme and its subclasses) give beyond theme.Theme.
 */
public interface ThemeColors extends theme.Theme {

    int getIconTint();

    int getHintColor();

    int getStrokeWidth();

    boolean isDividerVisible();

    int getGravity();

    int getElevation();

    int getTextAlignment();

    Drawable getIconDrawable();

    int getTextGravity();

    int getMarginStart();

    int getFontSize();

    int getMinorColor();

    int getAnimationDuration();

    int getMaxLines();

    /** A theme with a colour of its own for the card text (getCustomColor) answers true. */
    default boolean hasCustomTextColor() {
        return false;
    }

    default int getCustomColor() {
        return getDefaultTextColor();
    }

    /** The card text colour when no custom colour is set: the theme's primary colour. */
    default int getDefaultTextColor() {
        return getPrimaryColor();
    }
}
