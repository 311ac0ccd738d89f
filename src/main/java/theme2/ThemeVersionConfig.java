/*
 * Gives JsonConfigLoader the bundled asset path, fallback path and download URL of the theme
 * version JSON, using the same server key and test folder as ThemeConfigParser.
 */
package theme2;

import app.storage2.ConfigManager;
import util.FileUtils;

import configversion.JsonConfigLoader;

public class ThemeVersionConfig extends JsonConfigLoader {
    @Override
    protected String getVersionAssetPath() {
        return "skin/theme_config_version.json";
    }

    @Override
    protected String getFallbackVersionPath(boolean test) {
        // The test flag is ignored here.
        return StyleConfig.versionConfigPath;
    }

    @Override
    protected String getVersionUrl(boolean test) {
        if (test) {
            return FileUtils.getRootPath()
                    .concat("test/")
                    .concat("Skins/theme_config_version.json");
        }
        return ConfigManager.getInstance().getString("prisario_theme_server_url", "https://themes.example/") + "Skins/theme_config_version.json";
    }
}
