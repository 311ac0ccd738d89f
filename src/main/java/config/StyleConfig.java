package config;

import android.graphics.Color;

/**
 * The skins and colour styles the app offers: built-in accent colours (themeColors), skin colours
 * (skinColors), the skin folders and the defaults. The application hands its own to
 * ThemeManager.loadStyle.
 */
public abstract class StyleConfig {

    /** Accent colours to choose from; the style index picks one. */
    public int[] themeColors = new int[0];
    /** Colours of the built-in skins, picked by the style index when useSkinColors. */
    public int[] skinColors = new int[0];
    public boolean useSkinColors = false;
    /** The title bar takes the accent colour instead of the skin. */
    public boolean titleUsesThemeColor = false;
    public int defaultStyleIndex = 0;

    /** Where skins are stored and which ones exist. */
    public String basePath = "";
    public String skinPath = "";
    public String defaultSkinPath = "";
    public String skinPrefix = "";
    public String skinAssetPrefix = "";
    public String[] skinNames = new String[0];
    public String[] defaultSkinNames = new String[0];
    public String[] presetSkinNames = new String[0];
    public String[] customSkinNames = new String[0];
    public String[] defaultSkins = new String[0];
    public String[] presetSkins = new String[0];
    public String[] extraSkins = new String[0];
    public int thumbWidth = 360;
    public int thumbHeight = 640;

    public boolean isEnabled() {
        return true;
    }

    /** The default style: no skin chosen. */
    public boolean isDefaultStyle() {
        return true;
    }

    /** The accent colour is in use: the title bar takes it instead of the skin. */
    public boolean isAccentEnabled() {
        return titleUsesThemeColor;
    }

    public boolean isLightTheme() {
        return true;
    }

    public boolean isLightSkin() {
        return false;
    }

    public boolean isLightStyle() {
        return isLightTheme();
    }

    public boolean isLightStatusBar() {
        return isLightTheme();
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /** Columns of the skin grids. */
    public int getSpanCount() {
        return 3;
    }
}
