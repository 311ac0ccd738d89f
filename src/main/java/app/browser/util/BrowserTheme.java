package app.browser.util;

import com.prisario.browser.config.NewsDefaultTheme;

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
        return 0xFF2A7BF6;
    }

    public static void init() {
        ThemeManager.getInstance().applyAdStyle(new NewsDefaultTheme());
        // The skin store the theme screens (OnlineThemeActivity, ActivityThemeSelect) load from and
        // apply through; set after the start theme, so the user's stored skin is not overwritten.
        ThemeController.getInstance().setAdHelper(new ThemeAwareView());
        // Where the theme list and its version are kept once downloaded from the theme server.
        StyleConfig.themeConfigPath = FileUtils.getRootPath() + "Skins/theme_config.xml";
        StyleConfig.versionConfigPath = FileUtils.getRootPath() + "Skins/theme_config_version.json";
    }
}
