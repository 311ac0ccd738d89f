/*
 * Persists gift-wall settings in a BasePreferences store named appwall_gift. It holds the cached
 * list's version and sign, per-slot start index, show count and show limit, and the refresh
 * intervals with the time they were saved. Per-slot keys are a prefix plus the slot name; for
 * example, slot "home" uses show_count_home. saveGiftList writes these keys, and
 * restoreSlotConfigs and the getters read them back. Every method reaches the store through
 * getPrefs, which creates it on first use.
 */
package app.gift;

import prefs.BasePreferences;

import java.util.HashMap;
import java.util.Map;

import app.promo.AppWallLock;

import model.GiftIntervalConfig;
import model.GiftSlotConfig;

public class GiftPrefs {
    public static BasePreferences prefs;

    public static BasePreferences getPrefs() {
        if (prefs == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two stores.
            synchronized (AppWallLock.class) {
                if (prefs == null) {
                    prefs = new BasePreferences("appwall_gift");
                }
            }
        }
        return prefs;
    }

    /**
     * Writes everything in one putAll; for a slot "a" the values go to start_index_a, show_count_a
     * and show_limit_a. Keys of slots missing from the map keep their old values.
     */
    public static void saveGiftList(String version, Map<String, GiftSlotConfig> map, int sign) {
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<String, GiftSlotConfig> entry : map.entrySet()) {
            GiftSlotConfig entity = entry.getValue();
            data.put("start_index_" + entry.getKey(), entity.getStartIndex());
            data.put("show_count_" + entry.getKey(), entity.getShowCount());
            data.put("show_limit_" + entry.getKey(), entity.getShowLimit());
        }
        data.put("version", version);
        data.put("gift_list_sign", sign);
        getPrefs().putAll(data);
    }

    public static void saveInterval(GiftIntervalConfig config) {
        Map<String, Object> data = new HashMap<>();
        data.put("interval", config.getInterval());
        data.put("subInterval", config.getSubInterval());
        // lastTime is stamped with the wall-clock time of the save, not taken from config.
        data.put("lastTime", System.currentTimeMillis());
        getPrefs().putAll(data);
    }

    /**
     * Updates each entry in place, with its current values as defaults, so a slot that was never
     * saved keeps what it had.
     */
    public static void restoreSlotConfigs(Map<String, GiftSlotConfig> map) {
        for (Map.Entry<String, GiftSlotConfig> entry : map.entrySet()) {
            GiftSlotConfig entity = entry.getValue();
            entity.setStartIndex(getPrefs().getInt("start_index_" + entry.getKey(), entity.getStartIndex()));
            entity.setShowCount(getPrefs().getInt("show_count_" + entry.getKey(), entity.getShowCount()));
            entity.setShowLimit(getPrefs().getInt("show_limit_" + entry.getKey(), entity.getShowLimit()));
        }
    }

    public static boolean isMigrated() {
        // Reads as true when nothing has been stored.
        return getPrefs().getBoolean("migration", true);
    }

    public static String getVersion() {
        // With the "0" default, an unset version is still non-empty.
        return getPrefs().getString("version", "0");
    }

    public static long getInterval() {
        // 86400000 * 6 = 518,400,000 ms, or six days, which still fits in an int.
        return getPrefs().getLong("interval", 86400000 * 6);
    }

    public static long getSubInterval() {
        // 1000 * 60 * 60 * 10 = 36,000,000 ms, or ten hours.
        return getPrefs().getLong("subInterval", 1000 * 60 * 60 * 10);
    }

    public static long getLastTime() {
        // 0 until saveInterval has run once.
        return getPrefs().getLong("lastTime", 0);
    }

    public static int getGiftListSign() {
        return getPrefs().getInt("gift_list_sign", 0);
    }

    public static int getShowCount(String slotName) {
        // Falls back to GiftSlotConfig's default for that slot rather than a fixed number; the
        // other two per-slot getters work the same way.
        return getPrefs().getInt("show_count_" + slotName, GiftSlotConfig.getDefaultShowCount(slotName));
    }

    public static int getShowLimit(String slotName) {
        return getPrefs().getInt("show_limit_" + slotName, GiftSlotConfig.getDefaultShowLimit(slotName));
    }

    public static int getStartIndex(String slotName) {
        return getPrefs().getInt("start_index_" + slotName, GiftSlotConfig.getDefaultStartIndex(slotName));
    }
}
