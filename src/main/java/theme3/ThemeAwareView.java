/*
 * Stores the active theme as separate preference entries and rebuilds a theme object from them,
 * keeping the cached current theme, the preferences and the ThemeManager listeners in step.
 * applyTheme and switchThemeMode write preferences first, then notify listeners and pass the theme
 * to ThemeDispatcher, while getCurrentTheme rebuilds lazily through createCurrentTheme. Theme
 * groups come from a request submitted to TaskScheduler; ThemeLoadCallback caches successful
 * results, which loadThemes then returns without a new request. User picture paths, likes and icon
 * colours sit under their own keys, likes and icon colours keyed by theme name.
 */
package theme3;

import android.content.Context;
import android.text.TextUtils;

import com.android.theme.WebDarkTheme;
import com.android.theme.WebDefaultTheme;
import com.android.theme.WebPictureTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.ConfigFetcher;
import loader.Request;
import loader.Result;
import loader.ResultCallback;
import loader.TaskScheduler;
import prefs.PrefsHelper;
import theme.ThemeManager;
import theme2.StyleConfig;
import theme2.ThemeConfigParser;
import theme2.ThemeGroup;
import theme2.ThemeVersionConfig;
import skin.AdHelper;
import theme.Theme;
import theme.ThemeApplier;
import themeapi.ThemeDispatcher;
import util.ListUtils;

public class ThemeAwareView implements AdHelper {

    private ThemeApplier host;

    /**
     * Filled lazily by getCurrentTheme and replaced by applyTheme and switchThemeMode.
     */
    private Theme currentTheme;

    /**
     * Holds the last successful load; getLoadedThemes returns this same list, so callers see its
     * contents change after a later reload.
     */
    private final List<ThemeGroup> loadedThemes = new ArrayList<>();

    @Override
    public ThemeApplier getHost() {
        return this.host;
    }

    @Override
    public void applyTheme(Theme theme) {
        this.currentTheme = theme;

        // Callers must pass a WebDefaultTheme; any other Theme type makes this cast throw
        // ClassCastException.
        WebDefaultTheme webDefaultTheme = (WebDefaultTheme) theme;

        Map<String, Object> options = new HashMap<>();
        options.put("theme_type", webDefaultTheme.getType());
        options.put("theme_color", webDefaultTheme.getThemeId());

        // Night mode depends on the concrete class, not the stored type. A dark theme saves only
        // type and colour, plus the previous stored type when it differs, so switchThemeMode can
        // return to it. With stored type 2 and a dark theme of another type, theme_last_type
        // becomes 2.
        boolean isNightMode = webDefaultTheme instanceof WebDarkTheme;
        if (isNightMode) {
            int lastType = PrefsHelper.getInstance().getInt("theme_type", 0);
            if (lastType != theme.getType()) {
                options.put("theme_last_type", lastType);
            }
        } else {
            // Type 2 stores name and URL only; other non-dark types also store the three gradient
            // colours that createCurrentTheme reads back for type 0.
            if (webDefaultTheme.getType() == 2) {
                options.put("theme_name", webDefaultTheme.getName());
                options.put("theme_url", webDefaultTheme.getUrl());
            } else {
                options.put("theme_name", webDefaultTheme.getName());
                options.put("theme_url", webDefaultTheme.getUrl());
                options.put("theme_top_color", webDefaultTheme.getStartColor());
                options.put("theme_center_color", webDefaultTheme.getCenterColor());
                options.put("theme_bottom_color", webDefaultTheme.getEndColor());
            }
        }
        // currentTheme is set first and the preferences are written in one call before any
        // notification, so listeners that read either one see the new theme.
        PrefsHelper.getInstance().putAll(options);
        ThemeManager.getInstance().setNightModeAndNotify(isNightMode, false);
        ThemeManager.getInstance().notifyListeners();
        ThemeDispatcher.getInstance().dispatchTheme(currentTheme);
    }

    @Override
    public Theme getCurrentTheme() {
        // Built only while the field is null; preference changes made elsewhere are not picked up
        // until applyTheme or switchThemeMode replaces it.
        if (currentTheme == null) {
            currentTheme = createCurrentTheme();
        }
        return currentTheme;
    }

    public void cancelLoadThemes(Context context) {
        // Only cancels a pending load that has the tag loadThemes uses for this context.
        TaskScheduler.getInstance().cancel("loadThemes_" + context.hashCode());
    }

    /**
     * Clears the stored URL only when the stored type is 999, the given theme has type 2 and its
     * URL equals the stored one. When no URL is stored, the bundled default is compared instead.
     */
    public void clearInvalidThemeUrl(WebDefaultTheme theme) {
        int type = PrefsHelper.getInstance().getInt("theme_type", 0);
        if (theme == null || type != 999 || theme.getType() != 2) {
            return;
        }
        String url = theme.getUrl();
        String prefUrl = PrefsHelper.getInstance().getString("theme_url", "file:///android_asset/skin/wallpaper/color_0001.png");
        if (prefUrl.equals(url)) {
            PrefsHelper.getInstance().remove("theme_url");
        }
    }

    public WebDefaultTheme createDarkTheme() {
        return new WebDarkTheme();
    }

    public WebDefaultTheme createDefaultTheme() {
        return new WebDefaultTheme();
    }

    public WebDefaultTheme createPictureTheme() {
        return new WebPictureTheme();
    }

    /**
     * Gives white start and end colours, a zero centre colour and the default style flag; name and
     * URL keep whatever the new instance holds.
     */
    public WebDefaultTheme createDefaultColorTheme() {
        WebDefaultTheme theme = this.createDefaultTheme();
        theme.setStartColor(0xffffffff);
        theme.setCenterColor(0);
        theme.setEndColor(0xffffffff);
        theme.setStyleFlag(ThemeManager.defaultColor);
        return theme;
    }

    public List<ThemeGroup> getLoadedThemes() {
        return this.loadedThemes;
    }

    /**
     * A stored per-name colour wins. With none stored (empty default), the theme's description
     * decides, and only the exact string "black" counts.
     */
    public boolean isIconBlack(WebDefaultTheme theme) {
        String iconColor = PrefsHelper.getInstance().getString("icon_color_name_" + theme.getName(), "");
        if (TextUtils.isEmpty(iconColor)) {
            return "black".equals(theme.getDescription());
        }
        return "black".equals(iconColor);
    }

    public void loadThemes(Context context, boolean force, ResultCallback<List<ThemeGroup>> callback) {
        // Unless force is set, a cache hit answers at once with status 1. With a null callback, a
        // request is still submitted even when the cache is filled.
        if (!force && ListUtils.size(this.loadedThemes) > 0 && callback != null) {
            Result<List<ThemeGroup>> result = new Result<>();
            result.setStatus(1);
            result.setData(this.loadedThemes);
            callback.onResult(result);
            return;
        }
        // The loader is given this instance and force also goes into the request; loaded groups
        // reach loadedThemes only through ThemeLoadCallback.
        Request.Builder<List<ThemeGroup>> requestBuilder = new Request.Builder<>();
        // The tag includes the context hash so cancelLoadThemes can cancel this request.
        requestBuilder.setTag("loadThemes_" + context.hashCode())
                .setLoader(new ThemeConfigParser(this))
                .setParser(new ThemeVersionConfig())
                .setFetcher(new ConfigFetcher(StyleConfig.appVersionCode))
                .setForce(force)
                .setCallback(new ThemeLoadCallback(callback));
        TaskScheduler.getInstance().submit(requestBuilder.build());
    }

    public WebDefaultTheme createCurrentTheme() {
        WebDefaultTheme theme;
        int type = PrefsHelper.getInstance().getInt("theme_type", 0);
        int color = PrefsHelper.getInstance().getInt("theme_color", ThemeManager.defaultColor);
        // 0: colour theme, 999: dark theme, anything else: picture theme
        if (type == 0) {
            theme = this.createDefaultTheme();
            theme.setName(PrefsHelper.getInstance().getString("theme_name", "color_0001.png"));
            theme.setUrl(PrefsHelper.getInstance().getString("theme_url", "file:///android_asset/skin/wallpaper/color_0001.png"));
            theme.setStartColor(PrefsHelper.getInstance().getInt("theme_top_color", 0xffffffff));
            theme.setCenterColor(PrefsHelper.getInstance().getInt("theme_center_color", 0));
            theme.setEndColor(PrefsHelper.getInstance().getInt("theme_bottom_color", 0xffffffff));
        } else {
            // Type 999 gives a dark theme with no name or URL set; for example, type 5 gives a
            // picture theme with the stored name and URL.
            if (type == 999) {
                theme = this.createDarkTheme();
            } else {
                theme = this.createPictureTheme();
                theme.setName(PrefsHelper.getInstance().getString("theme_name", "color_0001.png"));
                theme.setUrl(PrefsHelper.getInstance().getString("theme_url", "file:///android_asset/skin/wallpaper/color_0001.png"));
            }
        }
        // Applied on every branch, the dark theme included, with ThemeManager.defaultColor when no
        // colour is stored.
        theme.setStyleFlag(color);
        return theme;
    }

    /**
     * skin_uris holds paths joined by "&&", as saveSkinThemes writes them. Empty pieces and pieces
     * not starting with "/" are skipped, so "/a.png&&&&b.png" yields one theme, for "/a.png".
     */
    public List<WebDefaultTheme> loadSkinThemes() {
        List<WebDefaultTheme> themes = new ArrayList<>();
        final String uris = PrefsHelper.getInstance().getString("skin_uris", null);
        if (!TextUtils.isEmpty(uris)) {
            String[] array = uris.split("&&");
            for (String uri : array) {
                if (TextUtils.isEmpty(uri) || !uri.startsWith("/")) {
                    continue;
                }
                WebDefaultTheme theme = this.createPictureTheme();
                theme.setStyleFlag(ThemeManager.defaultColor);
                // Alpha takes the same defaultColor value as the style flag.
                theme.setAlpha(ThemeManager.defaultColor);
                theme.setUrl(uri);
                themes.add(theme);
            }
        }
        return themes;
    }

    /**
     * Only themes whose isFilePicture is true are kept. A null list leaves the stored value
     * unchanged; an empty list, or one with no file pictures, stores an empty string.
     */
    public void saveSkinThemes(List<WebDefaultTheme> themes) {
        if (themes == null) {
            return;
        }
        final StringBuilder builder = new StringBuilder();
        for (WebDefaultTheme theme : themes) {
            if (theme.isFilePicture()) {
                builder.append(theme.getUrl());
                builder.append("&&");
            }
        }
        final int length = builder.length();
        // drop the trailing separator
        if (length > 2) {
            builder.delete(length - 2, length);
        }
        PrefsHelper.getInstance().putString("skin_uris", builder.toString());
    }

    /** Likes are stored per theme name, like the icon colour. */
    public boolean isLiked(WebDefaultTheme theme) {
        return theme != null && PrefsHelper.getInstance().getBoolean("theme_like_" + theme.getName(), false);
    }

    /**
     * Unlike isLiked, there is no null check, so a null theme throws NullPointerException.
     */
    public void setLiked(WebDefaultTheme theme, boolean liked) {
        PrefsHelper.getInstance().putBoolean("theme_like_" + theme.getName(), liked);
    }

    /**
     * Writes the value that isIconBlack reads, then notifies listeners so they can react to the
     * new colour.
     */
    public void setIconBlack(WebDefaultTheme theme, boolean isBlack) {
        PrefsHelper.getInstance().putString("icon_color_name_" + theme.getName(), isBlack ? "black" : "white");
        ThemeManager.getInstance().notifyListeners();
    }

    /**
     * Entering night mode saves the current type unless it is already 999, so repeated calls keep
     * the real previous type. Leaving restores theme_last_type, defaulting to 2. From type 0:
     * night stores last 0 and type 999; day sets type 0 again. currentTheme is then rebuilt from
     * preferences.
     */
    public void switchThemeMode(Context context, boolean nightMode) {
        Map<String, Object> options = new HashMap<>();
        if (nightMode) {
            int lastType = PrefsHelper.getInstance().getInt("theme_type", 0);
            if (lastType != 999) {
                options.put("theme_last_type", lastType);
            }
            options.put("theme_type", 999);
        } else {
            options.put("theme_type", PrefsHelper.getInstance().getInt("theme_last_type", 2));
        }
        PrefsHelper.getInstance().putAll(options);
        currentTheme = createCurrentTheme();
        ThemeManager.getInstance().notifyListeners();
        ThemeDispatcher.getInstance().dispatchTheme(currentTheme);
    }

    /** ThemeManager.setNightMode hands night mode over; switchThemeMode notifies the listeners. */
    public void onNightModeChanged(Context context, boolean nightMode) {
        switchThemeMode(context, nightMode);
    }

    public void setHost(ThemeApplier host) {
        this.host = host;
    }

    /**
     * As an inner class, each load writes into the instance that submitted it; the wrapped
     * callback may be null.
     */
    private class ThemeLoadCallback implements ResultCallback<List<ThemeGroup>> {

        private final ResultCallback<List<ThemeGroup>> callback;

        ThemeLoadCallback(ResultCallback<List<ThemeGroup>> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(Result<List<ThemeGroup>> result) {
            // Only results with status 1 are cached, and they replace the previous contents. The
            // callback receives every result either way.
            if (result.getStatus() == 1) {
                ThemeAwareView.this.loadedThemes.clear();
                ThemeAwareView.this.loadedThemes.addAll(result.getData());
            }
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }
}
