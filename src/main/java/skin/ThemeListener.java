package skin;

import theme.Theme;

/** Told when the app's skin changes. */
public interface ThemeListener {
    void onThemeChanged(Theme theme);
}
