package skin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import app.theme.ThemeColors;

/**
 * The plain light skin in use until one is chosen; it gives every colour the gallery screens read
 * through ThemeColors, with the same values as the Theme defaults.
 */
public class DefaultSkin extends BaseTheme implements ThemeColors {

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
        return Color.WHITE;
    }

    @Override
    public int getCardColor() {
        return Color.WHITE;
    }

    @Override
    public int getDefaultAccent() {
        return DEFAULT_ACCENT;
    }

    @Override
    public int getDisabledColor() {
        return 0x61000000;
    }

    @Override
    public int getDividerColor() {
        return 0x1F000000;
    }

    @Override
    public int getFooterGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getHighlightAccent() {
        return DEFAULT_ACCENT;
    }

    @Override
    public int getHintColor() {
        return 0x61000000;
    }

    @Override
    public int getIconTint() {
        return 0x8A000000;
    }

    @Override
    public int getMaskColor() {
        return 0x66000000;
    }

    @Override
    public int getNavigationColor() {
        return Color.WHITE;
    }

    @Override
    public int getOutlineColor() {
        return 0x1F000000;
    }

    @Override
    public int getPlaceholderColor() {
        return 0x0D000000;
    }

    @Override
    public Drawable getPrimaryDrawable() {
        return new ColorDrawable(getPrimaryColor());
    }

    @Override
    public int getPrimaryColor() {
        return Color.WHITE;
    }

    @Override
    public int getPrimaryTextColor() {
        return 0xDE000000;
    }

    @Override
    public int getPrimaryTint() {
        return 0x1A000000;
    }

    @Override
    public int getResolvedAccent() {
        return DEFAULT_ACCENT;
    }

    @Override
    public int getRippleColor() {
        return 0x1A000000;
    }

    @Override
    public int getScrimColor() {
        return 0x99000000;
    }

    @Override
    public int getSelectionColor() {
        return (DEFAULT_ACCENT & 0x00FFFFFF) | 0x40000000;
    }

    @Override
    public int getSeparatorColor() {
        return 0x1F000000;
    }

    @Override
    public int getShadowColor() {
        return 0x33000000;
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public int getSubtitleColor() {
        return 0x8A000000;
    }

    @Override
    public int getSubtitleGravity() {
        return Gravity.START;
    }

    @Override
    public int getTitleColor() {
        return 0xDE000000;
    }

    @Override
    public int getTitleGravity() {
        return Gravity.START;
    }

    @Override
    public boolean isDarkTheme() {
        return false;
    }

    @Override
    public boolean isLightPrimary() {
        return true;
    }

    @Override
    public boolean isLightTheme() {
        return true;
    }

    @Override
    public boolean supportsBlur() {
        return false;
    }
}
