/*
 * Maps the app's package name to a mode number: 0 for one fixed package and 3 for any other. Every
 * device, display, screen and icon getter returns that same number.
 */
package app.util;

import android.content.Context;

import util.AppContext;

public class DeviceUtil {
  /**
   * Private and never assigned after load, so isEnabled always reports true.
   */
  private static boolean enabled = true;
  
  /**
   * Uses the application context held by AppContext.
   */
  public static int getMode() {
    Context context = AppContext.getInstance().getContext();
    return getModeFor(context);
  }
  
  public static int getModeFor(Context context) {
    if ("fast.private.secure.browser".equals(context.getPackageName()))
      return 0; 
    return 3;
  }
  
  public static boolean isEnabled() {
    return enabled;
  }

  public static int getDeviceType() {
    return getDeviceType(AppContext.getInstance().getContext());
  }
  
  public static int getDeviceType(Context context) {
    return getModeFor(context);
  }

  public static int getDisplayMode(Context context) {
    return getModeFor(context);
  }

  public static int getScreenType(Context context) {
    return getModeFor(context);
  }

  public static int getIconStyle(Context context) {
    return getModeFor(context);
  }
}
