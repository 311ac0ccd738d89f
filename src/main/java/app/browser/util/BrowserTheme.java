package app.browser.util;

import com.prisario.browser.config.NewsDefaultTheme;

import theme.ThemeManager;

/**
 * The browser's look: its default accent colour and the theme applied at startup.
 */
public class BrowserTheme {

    public static int getDefaultColor() {
        return 0xFF2A7BF6;
    }

    public static void init() {
        ThemeManager.getInstance().applyAdStyle(new NewsDefaultTheme());
    }
}
