/*
 * Holds one process-wide SharedPreferences file named prisario_preferences, opened on first
 * getInstance() through the context AppContext supplies. It offers typed reads with defaults,
 * single writes, and a batch putAll that writes through one editor. Every write uses apply(), so
 * reads on this instance see new values immediately while the disk write happens later.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

/**
 * The app's shared preferences (file "prisario_preferences"), opened on first use with the
 * application context that AppContext holds.
 */
public final class PrefsHelper {

    private static final String NAME = "prisario_preferences";
    /**
     * volatile, so a thread that skips the synchronized block cannot see a partly built instance
     * in the double-checked getInstance.
     */
    private static volatile PrefsHelper instance;

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                // Checked again under the lock, so two threads racing through the first check
                // still create only one helper.
                if (instance == null) {
                    // AppContext must already hold a context before the first call, since the file
                    // is opened here.
                    instance = new PrefsHelper(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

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

    /** Stores each value under its key: Boolean, Integer, Long, Float; anything else as text. */
    public void putAll(Map<String, Object> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Type checks run in order and pick the matching typed put. For example, Integer 3
            // becomes an int and Long 3L becomes a long, so each must later be read back with the
            // same getter.
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value == null) {
                // null deletes the key rather than storing a value.
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        // One apply() covers the whole map, so either all the entries change together or none do.
        editor.apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
