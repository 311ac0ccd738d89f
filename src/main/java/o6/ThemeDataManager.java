package o6;

import com.android.theme.WebDefaultTheme;

import skin.AdHelper;
import theme.ThemeManager;

/**
 * Entry to the skin store for the theme grids: the store in use (a theme3.ThemeAwareView) and
 * applying a theme through it.
 */
public class ThemeDataManager {
    private static final ThemeDataManager INSTANCE = new ThemeDataManager();

    public static ThemeDataManager getInstance() {
        return INSTANCE;
    }

    /** The skin store registered with ThemeManager. */
    public AdHelper getCurrentView() {
        return ThemeManager.getInstance().getAdHelper();
    }

    /** Applies the theme; the store saves it and tells the listeners. */
    public void setTheme(WebDefaultTheme theme) {
        ThemeManager.getInstance().applyAdStyle(theme);
    }
}
