package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands large objects (lists, selections) from one screen to the next in memory, by key, where an
 * intent extra would be too large. Also the PendingIntent flags the target SDK needs.
 */
public final class BundleUtil {

    private static final Map<String, Object> DATA = new HashMap<>();

    private BundleUtil() {
    }

    public static synchronized void put(String key, Object value) {
        if (value == null) {
            DATA.remove(key);
        } else {
            DATA.put(key, value);
        }
    }

    public static void putData(String key, Object value) {
        put(key, value);
    }

    public static void putValue(String key, Object value) {
        put(key, value);
    }

    public static void write(String key, Object value) {
        put(key, value);
    }

    /** The value stored under key; remove: forget it after this read. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key, boolean remove) {
        return (T) (remove ? DATA.remove(key) : DATA.get(key));
    }

    public static <T> T getData(String key, boolean remove) {
        return get(key, remove);
    }

    public static <T> T getValue(String key, boolean remove) {
        return get(key, remove);
    }

    public static <T> T read(String key, boolean remove) {
        return get(key, remove);
    }

    public static synchronized void remove(String key) {
        DATA.remove(key);
    }

    public static synchronized void clear() {
        DATA.clear();
    }

    /** FLAG_IMMUTABLE on Android 6 and later (required from Android 12). */
    public static int getPendingIntentFlags() {
        return getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int getPendingFlags(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
