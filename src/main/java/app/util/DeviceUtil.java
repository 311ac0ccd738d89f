package app.util;

import android.content.Context;

import support.AppContext;

public class DeviceUtil {
  private static boolean enabled = true;
  
  public static int getMode() {
    Context context = AppContext.getInstance().getContext();
    return getModeFor(context);
  }
  
  /**
   * Returns 0 only for that exact package name, 3 for every other.
   */
  public static int getModeFor(Context context) {
    if ("fast.private.secure.browser".equals(context.getPackageName()))
      return 0; 
    return 3;
  }
  
  public static boolean isEnabled() {
    return enabled;
  }
}
