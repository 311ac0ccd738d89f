/*
 * Holds one colour skin built from two values, a background colour and a primary colour, and
 * answers the theme's colour, drawable and gravity queries from them. The background picks the
 * mode, because isLightTheme and isDarkTheme compare it with two fixed values and most getters
 * return one of two constants by isLightTheme. setPrimaryColor derives the accent from the primary
 * colour and the mode, so the background has to be set first. ThemeManager builds the light and
 * dark instances, and its static helpers supply the toolbar tint and the disabled colour.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import res.DrawableCache;

import dialogs.DetailDialog;

import skin.BaseTheme;

import util.AppContext;

public class ColorTheme extends BaseTheme implements ThemeColors {
    /**
     * Derived in setPrimaryColor; nothing else writes it, so it stays stale if only the background
     * changes later.
     */
    private int accentColor;
    private int backgroundColor;
    private int primaryColor;
    /**
     * A copy of accentColor taken at the end of setPrimaryColor.
     */
    private int resolvedAccent;

    @Override
    public int getTitleGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getSubtitleGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getFooterGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getPrimaryTint() {
        // getToolbarColor ignores its argument and reads the globally current theme, so the result
        // follows that theme rather than this instance.
        return ThemeManager.getToolbarColor(primaryColor);
    }

    @Override
    public int getScrimColor() {
        if (isLightTheme()) {
            return 218103808;
        }
        return 352321535;
    }

    @Override
    public int getShadowColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public int getSelectionColor() {
        if (isLightTheme()) {
            return Color.WHITE;
        }
        return 449629388;
    }

    @Override
    public Drawable getPrimaryDrawable() {
        return new ColorDrawable(getPrimaryColor());
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * Picks the accent in a fixed order: a white primary takes ThemeManager.defaultAccent as it
     * stands now, then a dark background takes -484559, otherwise the primary itself. For example,
     * ThemeManager.getDarkTheme sets the background to -15526890 first, so primary -15526890 then
     * yields accent -484559; set in the other order, it would fall through to the primary.
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if (isLightPrimary()) {
            this.accentColor = ThemeManager.defaultAccent;
        } else if (isDarkTheme()) {
            this.accentColor = -484559;
        } else {
            this.accentColor = this.primaryColor;
        }
        this.resolvedAccent = this.accentColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public Drawable getBackIcon() {
        // Icons are fetched through the application context, so this works without any view or
        // activity context.
        Context context = AppContext.getInstance().getApplication().getApplicationContext();
        if (isDarkTheme()) {
            return DrawableCache.get(context, DetailDialog.iconOffRes);
        }
        return DrawableCache.get(context, DetailDialog.iconOnRes);
    }

    @Override
    public Drawable getCloseIcon() {
        Context context = AppContext.getInstance().getApplication().getApplicationContext();
        if (isDarkTheme()) {
            return DrawableCache.get(context, DetailDialog.accentTextRes);
        }
        return DrawableCache.get(context, DetailDialog.accentColorRes);
    }

    @Override
    public int getAccentColor() {
        // For a white primary this goes through getHighlightAccent, which can override the stored
        // accent for a dark background. Otherwise the stored accent is returned unchanged.
        if (isLightPrimary()) {
            return getHighlightAccent();
        }
        return getDefaultAccent();
    }

    @Override
    public int getHighlightAccent() {
        // -484559 is the same literal that ThemeManager.defaultAccent starts with before its
        // constructor reads resources.
        return isDarkTheme() ? -484559 : accentColor;
    }

    @Override
    public int getDefaultAccent() {
        return accentColor;
    }

    @Override
    public int getStatusBarColor() {
        return getPrimaryColor();
    }

    @Override
    public int getDividerColor() {
        return getSeparatorColor();
    }

    @Override
    public int getNavigationColor() {
        return getBackgroundColor();
    }

    @Override
    public int getResolvedAccent() {
        return this.resolvedAccent;
    }

    @Override
    public int getPrimaryTextColor() {
        if (isLightTheme()) {
            return -14013910;
        }
        return Color.WHITE;
    }

    @Override
    public boolean isLightPrimary() {
        return ThemeManager.isWhite(this.primaryColor);
    }

    @Override
    public int getSubtitleColor() {
        if (isLightTheme()) {
            return -9408400;
        }
        return -10131864;
    }

    @Override
    public int getHintColor() {
        if (isLightTheme()) {
            return -5855318;
        }
        return -13421773;
    }

    @Override
    public int getDisabledColor() {
        // getFooterColor returns one constant for any argument, so every primary colour yields the
        // same disabled colour.
        return ThemeManager.getFooterColor(this.primaryColor);
    }

    @Override
    public int getRippleColor() {
        if (isLightTheme()) {
            return -1842205;
        }
        return Color.BLACK;
    }

    @Override
    public int getIconTint() {
        if (isLightTheme()) {
            return -10461088;
        }
        return -4210492;
    }

    @Override
    public int getSeparatorColor() {
        if (isLightTheme()) {
            return -855310;
        }
        return -13421773;
    }

    @Override
    public int getOutlineColor() {
        if (isLightTheme()) {
            return -302713612;
        }
        return Color.BLACK;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the background and primary colours; the accents are derived from
        // these (and the default accent at set time), matching hashCode.
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            ColorTheme other = (ColorTheme) o;
            if (backgroundColor != other.backgroundColor) {
                return false;
            }
            if (primaryColor == other.primaryColor) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares; for example, background 1 and primary 2
        // give 1*31+2 = 33.
        return (this.backgroundColor * 31) + this.primaryColor;
    }

    @Override
    public int getTitleColor() {
        if (isLightTheme()) {
            return -460036;
        }
        return Color.BLACK;
    }

    @Override
    public int getPlaceholderColor() {
        if (isLightTheme()) {
            return -9079435;
        }
        return -7105645;
    }

    @Override
    public int getCardColor() {
        if (isLightTheme()) {
            return -14934496;
        }
        return -4802890;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }

    @Override
    public int getMaskColor() {
        if (isLightTheme()) {
            return 1291845632;
        }
        return 1728053247;
    }

    @Override
    public boolean isDarkTheme() {
        // Matches the background that ThemeManager.getDarkTheme sets, so only that background
        // counts as dark.
        return this.backgroundColor == -15526890;
    }

    @Override
    public boolean isLightTheme() {
        // -1 is Color.WHITE, the background ThemeManager.getLightTheme sets; any background other
        // than the two fixed values is neither light nor dark and takes the non-light branch of
        // each getter.
        return this.backgroundColor == -1;
    }

    @Override
    public boolean isLightBars() {
        return isLightTheme();
    }

    @Override
    public boolean isLightStatus() {
        return isLightTheme();
    }

    @Override
    public boolean supportsBlur() {
        return false;
    }
}
