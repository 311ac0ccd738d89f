/*
 * Holds style resource ids copied from the app's generated R class, each field under the same name
 * as its R.style entry, so callers reference styles without importing R.
 */
package res;

import com.prisario.browser.R;

public final class StyleRes {
    public static final int PopupThemeDark = R.style.PopupThemeDark;
    public static final int PopupThemeLight = R.style.PopupThemeLight;
    public static final int ToolbarTitleAppearance = R.style.ToolbarTitleAppearance;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int g = R.style.g;
    public static final int h = R.style.h;
    public static final int toolbar_title_dark = R.style.toolbar_title_dark;
    public static final int toolbar_title_light = R.style.toolbar_title_light;
}
