package app.display;

import com.prisario.browser.R;

/**
 * Labels of the gallery theme modes, indexed by AppPreferences.getThemeMode(): 0 follows the
 * system night mode, 1 uses the day/night choice of the app.
 */
public class ThemeLabels {
    public static final int[] labels = {R.string.gallery_theme_system, R.string.gallery_theme_manual};
}
