/*
 * Keeps ad and rating settings in one lazily created preference store. updateConfig writes
 * per-placement interval counts, interstitial flags and banner settings, plus the global counts,
 * in a single putAll. The getters read these values back by rebuilding the same key strings. Every
 * static method reaches the store through getPrefs. The max click count is also cached in a static
 * field, which updateConfig clears so the next read sees the new value.
 */
package app.promo;

import prefs.BasePreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.BitFlagUtil;
import util.StringUtils;

import appwall.AppWallItem;

import adconfig.GiftIntervalConfig;

public class AppWallLock {
  private static int maxClickCount = -1;
  private static volatile BasePreferences prefs;

  public static void updateConfig(GiftIntervalConfig config) {
    List<AppWallItem> items = config.getIntervals();
    Map<String, Object> objectMap = new HashMap<>();
    for (AppWallItem item : items) {
      // Each key joins the prefix, the placement and a suffix with no separator. For example,
      // placement "home" gives "interval_homemain" and "interval_homeextra", which
      // getIntervalCount finds when passed type "main" or "extra".
      objectMap.put("interval_" + item.getPlacement() + "main", item.getMainCount());
      objectMap.put("interval_" + item.getPlacement() + "extra", item.getExtraCount());
      objectMap.put("interstitial_" + item.getPlacement() + "flags", item.getFlags());
      objectMap.put("banner_" + item.getPlacement(), item.getBannerEnabled());
    }
    // A negative gift count writes nothing, so the previously stored value stays in effect.
    if (config.getGiftDialogIntervalCount() >= 0)
      objectMap.put("gift_dialog_interval_count", config.getGiftDialogIntervalCount());
    objectMap.put("max_click_count", config.getMaxClickCount());
    getPrefs().putAll(objectMap);
    // Resetting to -1 makes the next getMaxClickCount re-read the value just stored.
    maxClickCount = -1;
  }

  public static int getAppOpenCount() {
    return getPrefs().getInt("app_open_count", 0);
  }

  public static void setAppOpenCount(int count) {
    getPrefs().putInt("app_open_count", count);
  }

  // Returns -1 when no flags are stored, otherwise 1 if the lowest flag bit is set, else 0.
  public static int getInterstitialFlag(final String placement) {
    BasePreferences preference = getPrefs();
    int flagValue = preference.getInt("interstitial_" + placement + "flags", -1);
    // A stored 0 also gives -1, so only a positive flag word reaches the bit test.
    if (flagValue <= 0) return -1;
    return BitFlagUtil.isSet(flagValue, 1) ? 1 : 0;
  }

  // The stored value is a list of indices separated by non-digit characters.
  public static boolean isBannerEnabled(final String placement, int index, boolean fallback) {
    String key = "banner_" + placement;
    BasePreferences preference = getPrefs();
    if (!preference.contains(key)) return fallback;
    String list = preference.getString(key, null);
    if (list != null) {
      // For example, "1,3" splits into "1" and "3", so index 3 returns true and index 2 returns
      // false. A present key whose string is null returns false, not the fallback.
      String[] items = list.split("\\D+");
      for (String item : items) {
        if (index == StringUtils.toInt(item, -1)) {
          return true;
        }
      }
    }
    return false;
  }

  public static int getIntervalCount(String freqCapName, String type, int defaultInterval) {
    return getPrefs().getInt("interval_" + freqCapName + type, defaultInterval);
  }

  public static boolean isAdRateEnabled() {
    return getPrefs().getBoolean("preference_key_adv_rate", true);
  }

  public static void setAdRateEnabled(boolean enabled) {
    getPrefs().putBoolean("preference_key_adv_rate", enabled);
  }

  public static int getGiftDialogIntervalCount() {
    return getPrefs().getInt("gift_dialog_interval_count", 0);
  }

  public static int getMaxClickCount() {
    // -1 marks the value as not loaded; the default of 3 applies when nothing was ever stored.
    if (maxClickCount == -1) {
      maxClickCount = getPrefs().getInt("max_click_count", 3);
    }
    return maxClickCount;
  }

  private static BasePreferences getPrefs() {
    if (prefs == null) {
      synchronized (AppWallLock.class) {
        if (prefs == null) {
          // The store is built in a local and published only after addLegacyKeys, so a thread that
          // skips the lock never sees a half-set-up store through the volatile field.
          BasePreferences created = new BasePreferences("preference_advertisement");
          created.addLegacyKeys("preference_key_adv_rate_again", "preference_key_rate_dialog_count", "rate_reset_count");
          prefs = created;
        }
      }
    }
    return prefs;
  }

  public static boolean shouldSaveAppOpenCount() {
    return getPrefs().getBoolean("save_app_open_count", false);
  }


}
