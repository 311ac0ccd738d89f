/*
 * A lazily opened, private SharedPreferences file whose name a subclass supplies. It offers typed
 * single-value reads and writes, batch writes and removals, and a one-time copy of keys from the
 * app's default preference file. Every write goes through apply(), so the in-memory values change
 * at once while the disk write happens later.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * A named SharedPreferences store; subclasses pass the store name and read and write through the
 * typed accessors. Writes are applied in the background.
 */
public class BasePreferences {
    private final String name;
    private SharedPreferences preferences;

    public BasePreferences(String name) {
        this.name = name;
    }

    protected SharedPreferences getPreferences() {
        // The file is opened on first access, not in the constructor, so a subclass can be built
        // before AppContext holds a context.
        if (preferences == null) {
            preferences = AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Writes all values in one commit; Integer, Long, Boolean, Float and String values are kept
     * with their type, others as their text.
     */
    public void putAll(java.util.Map<String, Object> values) {
        // All entries share one editor and one apply(), so they land together. For example, {a:1,
        // b:null, c:2.5d} stores int 1, removes b, and stores the text "2.5", since Double has no
        // branch.
        SharedPreferences.Editor editor = getPreferences().edit();
        for (java.util.Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            } else if (v == null) {
                // A null value deletes the key instead of storing anything.
                editor.remove(e.getKey());
            } else {
                editor.putString(e.getKey(), String.valueOf(v));
            }
        }
        editor.apply();
    }

    /**
     * Keys once kept in the app's default preference file: values still there are moved into
     * this file.
     */
    public void addLegacyKeys(String... keys) {
        Context context = AppContext.getInstance().getContext();
        // packageName + "_preferences" is the name of the file Android's default shared
        // preferences use.
        SharedPreferences legacy = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        java.util.Map<String, Object> moved = new java.util.HashMap<>();
        for (String key : keys) {
            // A key is copied only if this file lacks it, so a value already stored here wins. The
            // legacy file is never modified, so its copies stay in place.
            if (legacy.contains(key) && !contains(key)) {
                moved.put(key, legacy.getAll().get(key));
            }
        }
        // When no key needs moving, nothing is written.
        if (!moved.isEmpty()) {
            putAll(moved);
        }
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * All keys are removed in a single editor and a single apply(); the single-key remove writes
     * each time.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
