package skin;

import theme.Theme;
import theme.ThemeApplier;

/**
 * A source of the current skin that ThemeController can hold (the online skin store, or the
 * light/dark colour themes). Each implementation names its methods its own way, so each method
 * falls back on the other name.
 */
public interface AdHelper {

    default ThemeApplier getThemeApplier() {
        return null;
    }

    default ThemeApplier getHost() {
        return getThemeApplier();
    }

    default Theme getTheme() {
        return null;
    }

    default Theme getCurrentTheme() {
        return getTheme();
    }

    default void setTheme(Theme theme) {
    }

    default void applyTheme(Theme theme) {
        setTheme(theme);
    }

    /** The skin whose colours the app uses. */
    default Theme getColorScheme() {
        return getCurrentTheme();
    }
}
