/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, with typed getters and
 * setters for fixed keys and generic get and put calls for any key. Each setter opens its own
 * editor and calls apply(), so the disk write is asynchronous but later reads through the same
 * prefs object see the new value at once. Each getter supplies its own default, so a missing key
 * reads as that default. clearAll drops a fixed set of keys in one edit, after which their getters
 * fall back to those defaults.
 */
package app.browser.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.AppContext;

public class AppPreferences {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences() {
        // AppContext must already hold the Application when getInstance is first called, because
        // the singleton binds to that application's default preferences file.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getApplication());
    }

    public static AppPreferences getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    public void setClearCache(boolean clear) {
        prefs.edit().putBoolean("clear_cache", clear).apply();
    }

    public void setClearCookies(boolean clear) {
        prefs.edit().putBoolean("clear_cookies", clear).apply();
    }

    public void setClearSearchHistory(boolean clear) {
        prefs.edit().putBoolean("clear_search_history", clear).apply();
    }

    public void setClearUserHistory(boolean clear) {
        prefs.edit().putBoolean("clear_user_history", clear).apply();
    }

    public void setThemeSelectIndex(int theme) {
        prefs.edit().putInt("theme_select_index", theme).apply();
    }


    public boolean isAutoNightOnOff() {
        return prefs.getBoolean("prisario_auto_night_on_off", false);
    }

    /**
     * The generic accessors share one key space with the fixed-key methods, so
     * getBoolean("clear_cache", true) reads the same value as isClearCache.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }


    /**
     * The clear-* flags default to true, so they read as on until they are set to false.
     */
    public boolean isClearCache() {
        return prefs.getBoolean("clear_cache", true);
    }

    public boolean isClearCookies() {
        return prefs.getBoolean("clear_cookies", true);
    }

    public boolean isClearSearchHistory() {
        return prefs.getBoolean("clear_search_history", true);
    }


    public boolean isClearUserHistory() {
        return prefs.getBoolean("clear_user_history", true);
    }

    /**
     * The stored value is a long written by putLong; with no value stored it returns 7 * 60 = 420.
     * Writing an int under this key with putInt would make getLong throw ClassCastException.
     */
    public long getDayOnTime() {
        return prefs.getLong("prisario_day_on_time", 7 * 60);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }


    public boolean isNightFollowSystem() {
        return prefs.getBoolean("night_follow_the_system_enable", false);
    }


    /**
     * Defaults to 19 * 60 = 1140 and, like the day time, must be stored as a long.
     */
    public long getNightOnTime() {
        return prefs.getLong("prisario_night_on_time", 19 * 60);
    }

    /**
     * Returns the same underlying object, so edits or listeners on it share state with every
     * accessor here.
     */
    public SharedPreferences getPreferences() {
        return this.prefs;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * The primitive result is boxed, so this never returns null.
     */
    public Boolean isSwitchEnglish() {
        return prefs.getBoolean("prisario_switch_english", false);
    }

    public int getThemeSelectIndex() {
        return prefs.getInt("theme_select_index", 0);
    }

    public boolean isCache() {
        return prefs.getBoolean("Cache", false);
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
     * All removals go through one editor and one apply, so they take effect together. Keys such as
     * theme_select_index, night_follow_the_system_enable and prisario_switch_english are not in
     * the set and keep their values.
     */
    public void clearAll() {
        prefs.edit().remove("prisario_brightness").remove("prisario_brightness_is_follow_system")
                .remove("LockWindowStyle").remove("prisario_hide_tool_bar_mode")
                .remove("prisario_auto_night_on_off").remove("prisario_night_on_time")
                .remove("prisario_day_on_time").remove("Cache").remove("clear_search_history").remove("clear_user_history")
                .remove("clear_cookies").remove("clear_cache").remove("prisario_notification_on_off")
                .remove("prisario_notification_type").remove("prisario_auto_delete_apk_after_installed")
                .remove("clear_open_tabs").remove("clear_location_access").remove("clear_downloads")
                .remove("clear_open_tabs_on_exit").remove("clear_user_history_on_exit").remove("clear_search_history_on_exit")
                .remove("clear_cookies_on_exit").remove("clear_cache_on_exit").remove("clear_location_access_on_exit")
                .remove("clear_downloads_on_exit").apply();
    }

    public void setAutoNightOnOff(boolean onOff) {
        prefs.edit().putBoolean("prisario_auto_night_on_off", onOff).apply();
    }

    public void setDayOnTime(long time) {
        prefs.edit().putLong("prisario_day_on_time", time).apply();
    }


    public void setNightFollowSystem(boolean enable) {
        prefs.edit().putBoolean("night_follow_the_system_enable", enable).apply();
    }

    public void setNightOnTime(long time) {
        prefs.edit().putLong("prisario_night_on_time", time).apply();
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setSwitchEnglish(Boolean enable) {
        prefs.edit().putBoolean("prisario_switch_english", enable).apply();
    }
}
