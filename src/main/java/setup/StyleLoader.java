package setup;

import config.StyleConfig;

/**
 * The browser's styles: its accent colours, the first one by default, and its one built-in skin
 * (a drawable) that the version upgrade selects; other skins come from the theme screens.
 */
public class StyleLoader extends StyleConfig {

    public StyleLoader() {
        themeColors = new int[]{0xFF2A7BF6, 0xFF00B27A, 0xFFFF6A3D, 0xFFE53935, 0xFF8E44AD};
        defaultStyleIndex = 0;
        basePath = "android.resource://com.prisario.browser/drawable/";
        skinNames = new String[]{"skin_default"};
        skinPath = defaultSkinPath = basePath + skinNames[0];
    }
}
