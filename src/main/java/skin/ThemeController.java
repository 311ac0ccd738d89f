package skin;

import java.util.ArrayList;
import java.util.List;

import theme.Theme;

/**
 * Holds the skin in use and tells the ThemeListeners when it changes. Until a skin is set, a
 * plain light skin is in use.
 */
public final class ThemeController {

    private static final ThemeController INSTANCE = new ThemeController();

    private final List<ThemeListener> listeners = new ArrayList<>();
    private Theme theme = new DefaultSkin();
    private AdHelper adHelper;
    /** True while the helper applies a skin: its own dispatch back here only sets and notifies. */
    private boolean applying;

    private ThemeController() {
    }

    public static ThemeController getInstance() {
        return INSTANCE;
    }

    public Theme getTheme() {
        return theme;
    }

    /** Sets the skin and tells every listener; null is ignored. */
    public void setTheme(Theme theme) {
        if (theme == null) {
            return;
        }
        this.theme = theme;
        if (adHelper != null && !applying) {
            applying = true;
            try {
                adHelper.applyTheme(theme);
            } finally {
                applying = false;
            }
        }
        for (ThemeListener listener : new ArrayList<>(listeners)) {
            listener.onThemeChanged(theme);
        }
    }

    public AdHelper getAdHelper() {
        return adHelper;
    }

    /** The skin store (theme3.ThemeAwareView) that keeps the chosen skin in the preferences. */
    public void setAdHelper(AdHelper adHelper) {
        this.adHelper = adHelper;
    }

    public void addListener(ThemeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }
}
