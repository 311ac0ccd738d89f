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

    /** A card casts a shadow when it is raised. */
    default boolean hasShadow() {
        return getElevation() > 0;
    }

    /** A card is outlined when its stroke has a width. */
    default boolean hasBorder() {
        return getStrokeWidth() > 0;
    }

    /** The card background without picture or corners: the background colour. */
    default android.graphics.drawable.Drawable getPlainBackground() {
        return new android.graphics.drawable.ColorDrawable(getBackgroundColor());
    }

    /** A transparent card lets the page show through. */
    default boolean isTransparent() {
        return false;
    }

    /** The colour of the bar above the cards: the title background. */
    default int getTopBarColor() {
        return getTitleBackgroundColor();
    }

    /** The card text colour when no custom colour is set: the theme's primary colour. */
    default int getDefaultTextColor() {
        return getPrimaryColor();
    }
}
