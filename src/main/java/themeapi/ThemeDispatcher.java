package themeapi;

import com.android.theme.WebDefaultTheme;

import theme.Theme;
import theme.ThemeManager;

/** Hands a newly chosen theme to the ThemeController listeners (on the main thread). */
public class ThemeDispatcher {
    private static final ThemeDispatcher INSTANCE = new ThemeDispatcher();

    public static ThemeDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchTheme(Theme theme) {
        // An applied picture theme's file is the home page's skin, as the Theme screen's photos are.
        if (theme instanceof WebDefaultTheme && theme.getType() == 2) {
            ThemeManager.getInstance().setSkinPath(((WebDefaultTheme) theme).getUrl());
            ThemeManager.getInstance().setStyleIndex(999);
        }
        ThemeManager.getInstance().applyAdStyle(theme);
    }
}
