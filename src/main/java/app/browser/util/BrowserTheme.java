package app.browser.util;

import skin.ThemeController;
import theme.ThemeManager;
import theme2.StyleConfig;
import theme3.ThemeAwareView;
import util.FileUtils;

/**
 * The browser's look: its default accent colour and the theme applied at startup.
 */
public class BrowserTheme {

    public static int getDefaultColor() {
        return 0xFFF89B31;
    }

    public static void init() {
        // The start theme is the one the skin store rebuilds from the preferences.
        ThemeAwareView store = new ThemeAwareView();
        ThemeManager.getInstance().applyAdStyle(store.getCurrentTheme());
        // The skin store the theme screens (OnlineThemeActivity, ActivityThemeSelect) load from and
        // apply through; set after the start theme, so the user's stored skin is not overwritten.
        ThemeController.getInstance().setAdHelper(store);
        // Where the theme list and its version are kept once downloaded from the theme server.
        StyleConfig.themeConfigPath = FileUtils.getRootPath() + "Skins/theme_config.xml";
        StyleConfig.versionConfigPath = FileUtils.getRootPath() + "Skins/theme_config_version.json";
    }
}
