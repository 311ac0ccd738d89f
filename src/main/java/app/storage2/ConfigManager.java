/*
 * Reads and writes browser settings by key through a single SharedPreferences instance, created
 * lazily on the first getInstance. The generic getters and setters take any key; the named
 * accessors fix a key and a default, and several of them read the same key, so they always agree.
 * Writes use apply, so they return at once and reach the file asynchronously.
 */
package app.storage2;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Browser settings kept in their own SharedPreferences file ("browser_config"); the keys are the
 * "prisario_*" names the settings screens use.
 */
public class ConfigManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ConfigManager instance;
    private final SharedPreferences prefs;

    private ConfigManager() {
        this.prefs = AppContext.getInstance().getApplication().getSharedPreferences("browser_config", Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Generic accessors: the caller supplies the default, which is returned when the key is
     * missing.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Removes all keys in one editor with a single apply, so later reads fall back to each
     * getter's default.
     */
    public void resetKeys(String[] keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** The package that opens links; this app's own package unless another browser was chosen. */
    public String getBrowserPackage() {
        // The default is resolved on each call, so an unset key always yields this app's package.
        return prefs.getString("prisario_browser_package", AppContext.getInstance().getApplication().getPackageName());
    }

    public void setBrowserPackage(String packageName) {
        putString("prisario_browser_package", packageName);
    }

    public String getDownloaderPackage() {
        return prefs.getString("prisario_downloader_package", AppContext.getInstance().getApplication().getPackageName());
    }

    /** Image mode 0 loads images; any other value is no-image mode. */
    public boolean isImageLoad() {
        // With nothing stored the default 0 applies, so images load until setImageLoad(false)
        // writes 2.
        return getInt("prisario_load_image_mode", 0) == 0;
    }

    public void setImageLoad(boolean load) {
        putInt("prisario_load_image_mode", load ? 0 : 2);
    }

    public boolean isQuickFlip() {
        return getBoolean("prisario_quick_page_flip_enable", false);
    }

    public void setQuickFlip(boolean enable) {
        putBoolean("prisario_quick_page_flip_enable", enable);
    }

    public boolean isScreenshotAllowed() {
        // setScreenshotAllowed writes this key, so a stored true here makes isCaptureAllowed true
        // as well.
        return getBoolean("prisario_no_trace_mode", false);
    }

    public void setScreenshotAllowed(boolean allowed) {
        putBoolean("prisario_no_trace_mode", allowed);
    }

    /** Same setting as isScreenshotAllowed. */
    public boolean isCaptureAllowed() {
        return getBoolean("prisario_no_trace_mode", false);
    }

    public boolean isPrivateBrowsing() {
        return getBoolean("prisario_private_browsing", false);
    }

    public boolean isPrivateSaveEnabled() {
        return getBoolean("prisario_private_save", false);
    }

    public boolean isHintEnabled() {
        // Defaults to true when the key was never written.
        return getBoolean("prisario_night_hint", true);
    }

    public void setHintEnabled(boolean enable) {
        putBoolean("prisario_night_hint", enable);
    }

    /** Bit set of the SSL error types (1 << SslError primary error) that are ignored. */
    public int getSslFlags() {
        // Example: ignoring primary errors 1 and 3 stores (1 << 1) | (1 << 3) = 10;
        // getSslErrorFlags and getIgnoredSslErrorFlags return the same value.
        return getInt("prisario_ssl_error_flags", 0);
    }

    public void setSslFlags(int flags) {
        putInt("prisario_ssl_error_flags", flags);
    }

    public int getSslErrorFlags() {
        return getSslFlags();
    }

    public int getIgnoredSslErrorFlags() {
        return getSslFlags();
    }

    /** Page transparency 0..100. */
    public int getTransparency() {
        return getInt("prisario_transparency", 0);
    }

    public void setTransparency(int transparency) {
        putInt("prisario_transparency", transparency);
    }

    /**
     * Returns the transparency value under another name; both read the same key.
     */
    public int getNightMaskPercent() {
        return getTransparency();
    }

    public boolean isWebDarkModeEnabled() {
        // Web dark mode and page theme colour default to on; background play and the window
        // setting default to off.
        return getBoolean("prisario_web_dark_mode", true);
    }

    public boolean isBackgroundPlayEnabled() {
        return getBoolean("prisario_background_play", false);
    }

    public boolean isKeepWindowVisible() {
        return getBoolean("prisario_window_enable", false);
    }

    /** Whether the toolbar takes its colour from the page. */
    public boolean isToolbarColorFromPage() {
        return getBoolean("prisario_page_theme_color", true);
    }

    /**
     * Reads the same key and default as isToolbarColorFromPage.
     */
    public boolean isPageThemeColorEnabled() {
        return getBoolean("prisario_page_theme_color", true);
    }
}
