/*
 * Supplies the app's light and dark ColorTheme instances, builds each lazily only once, and picks
 * the current one from stored preferences or from the system night mode. setTheme records the
 * choice, saves the day/night flag and hands the theme to the shared theme.ThemeManager to apply.
 * Its static helpers give colours that ColorTheme reads.
 */
package app.theme;

import android.graphics.Color;

import app.gallery.ui.AppPreferences;
import app.res.ColorRes;

import skin.AdHelper;
import theme.Theme;
import theme.ThemeApplier;

import util.AppContext;

public class ThemeManager implements AdHelper {
    private ColorTheme currentTheme;
    private ColorTheme darkTheme;
    private ColorTheme lightTheme;
    public static int defaultAccent = -484559;

    /**
     * The argument is unused; the result depends only on whether the globally current theme is
     * light.
     */
    public static int getToolbarColor(int primaryColor) {
        if (theme.ThemeManager.getInstance().getCurrentTheme().isLightTheme()) {
            return -2132219672;
        }
        return 452984831;
    }

    public static  int getFooterColor(int primaryColor) {
        return -6184543;
    }

    public static boolean isWhite(int color) {
        return color == -1;
    }

    public ThemeManager() {
        // Replaces the literal default accent with the resource colour once an application exists.
        // ColorTheme instances whose primary was set before this ran keep the literal.
        if (AppContext.getInstance().getApplication() != null) defaultAccent = AppContext.getInstance().getApplication().getResources().getColor(ColorRes.DEFAULT_ACCENT);
    }

    @Override
    public ThemeApplier getThemeApplier() {
        return null;
    }

    @Override
    public void setTheme(Theme newTheme) {
        // Any theme that is not a ColorTheme fails this cast with a ClassCastException.
        ColorTheme colorTheme = (ColorTheme) newTheme;
        currentTheme = colorTheme;
        boolean isDarkTheme = colorTheme.isDarkTheme();
        AppPreferences.getInstance().setDayNight(isDarkTheme);
        // Only the light slot is updated; a dark theme passed in does not replace darkTheme.
        if (colorTheme.isLightTheme()) lightTheme = currentTheme;
        theme.ThemeManager.getInstance().applyTheme(colorTheme);
    }

    @Override
    public Theme getTheme() {
        if (currentTheme == null) {
            // Mode 0 follows the system night mode.
            if (AppPreferences.getInstance().getThemeMode() == 0) {
                // Masks Configuration.uiMode down to its night-mode bits and tests them for night
                // mode on.
                boolean isDark = (AppContext.getInstance().getApplication().getResources().getConfiguration().uiMode & 48) == 32;
                // Takes the themes from the globally registered provider, which may be a different
                // ThemeManager instance from this one.
                ThemeManager themeManager = (ThemeManager) theme.ThemeManager.getInstance().getThemeProvider();
                currentTheme = isDark ? themeManager.getDarkTheme() : themeManager.getLightTheme();
            } else {
                currentTheme = AppPreferences.getInstance().isDayNight() ? getDarkTheme() : getLightTheme();
            }
        }
        // Resolved once and then cached, so later preference or system changes take effect only
        // through setTheme.
        return currentTheme;
    }

    public ColorTheme getLightTheme() {
        if (lightTheme == null) {
            ColorTheme lightTheme = new ColorTheme();
            lightTheme.setBackgroundColor(Color.WHITE);
            lightTheme.setPrimaryColor(Color.WHITE);
            this.lightTheme = lightTheme;
        }
        return lightTheme;
    }

    public ColorTheme getDarkTheme() {
        if (darkTheme == null) {
            ColorTheme darkTheme = new ColorTheme();
            // Both setters run on the new instance; the background is set before the primary so
            // that setPrimaryColor takes its dark-accent branch.
            this.darkTheme = darkTheme;
            darkTheme.setBackgroundColor(-15526890);
            darkTheme.setPrimaryColor(-15526890);
        }
        return darkTheme;
    }
}
