/*
 * Lists the string ids for the three theme modes: system, light and dark.
 */
package app.theme;

import app.res.StringIds2;

public class ThemeAttrIds {
    public static final int[] themeAttrIds = new int[]{StringIds2.themeModeSystem, StringIds2.themeModeLight, StringIds2.themeModeDark};
}
