/*
 * Wraps a private SharedPreferences file named weather_sp behind a lazily created single instance,
 * offering integer reads and writes by key.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

public class WeatherPrefs {
    private SharedPreferences preferences;
    private volatile static WeatherPrefs instance;
    public static WeatherPrefs getInstance() {
        if (instance == null) {
            synchronized (WeatherPrefs.class) {
                if (instance == null) {
                    instance = new WeatherPrefs();
                }
            }
        }
        return instance;
    }

    private WeatherPrefs() {
        preferences = AppContext.getInstance().getContext().getSharedPreferences("weather_sp", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getInt sees the new value immediately.
        preferences.edit().putInt(key, value).apply();
    }
}
