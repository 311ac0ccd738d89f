/*
 * Static facade over BundleUtil. The pref and plain variants call the same put and get with the
 * same arguments, so they are interchangeable.
 */
package app.util;

import util.BundleUtil;

public class ObjectStore {
  public static void putPref(String key, Object value) {
    BundleUtil.put(key, value);
  }
  
  public static Object getPref(String key, boolean flag) {
    return BundleUtil.get(key, flag);
  }

  public static void put(String key, Object value) {
    BundleUtil.put(key, value);
  }

  public static Object get(String key, boolean flag) {
    return BundleUtil.get(key, flag);
  }
}
