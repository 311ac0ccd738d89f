package app.util;

import android.content.Context;

import support.ScreenUtils;

public class StatusBarUtils {
  public static int cachedHeight = -1;
  
  /**
   * cachedHeight is used only when positive; this method never stores the lookup result.
   */
  public static int getStatusBarHeight(Context context) {
    int height = cachedHeight;
    if (height > 0)
      return height; 
    return ScreenUtils.getStatusHeight(context);
  }
}
