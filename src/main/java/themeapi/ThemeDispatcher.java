package themeapi;

import theme.Theme;
import theme.ThemeManager;

/** Hands a newly chosen theme to the ThemeController listeners (on the main thread). */
public class ThemeDispatcher {
    private static final ThemeDispatcher INSTANCE = new ThemeDispatcher();

    public static ThemeDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchTheme(Theme theme) {
        ThemeManager.getInstance().applyAdStyle(theme);
    }
}
