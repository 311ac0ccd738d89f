package setup;

import config.StyleConfig;

/**
 * The browser's styles: its accent colours, the first one by default, and its built-in skins
 * (drawables): the main list, whose first the version upgrade selects, and the preset list;
 * other skins come from the theme screens.
 */
public class StyleLoader extends StyleConfig {

    public StyleLoader() {
        themeColors = new int[]{0xFF2A7BF6, 0xFF00B27A, 0xFFFF6A3D, 0xFFE53935, 0xFF8E44AD};
        defaultStyleIndex = 0;
        basePath = "android.resource://com.prisario.browser/drawable/";
        skinNames = defaultSkinNames = defaultSkins = new String[]{"skin_default", "skin_mint", "skin_sand"};
        presetSkinNames = presetSkins = new String[]{"skin_rose", "skin_lilac", "skin_slate"};
        skinAssetPrefix = skinPrefix = basePath;
        skinPath = defaultSkinPath = basePath + skinNames[0];
    }
}
