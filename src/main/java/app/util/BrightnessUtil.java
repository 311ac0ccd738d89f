/*
 * Reads the system brightness setting and applies a 0 to 255 brightness to one activity window.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtil {
  public static int getSystemBrightness(Context context) {
    try {
      return Settings.System.getInt(context.getContentResolver(), "screen_brightness");
    } catch (Exception exception) {
      // Any read failure, such as a missing setting, reports 255.
      return 255;
    } 
  }
  
  public static void setWindowBrightness(Activity activity, float brightness) {
    // Scales 0 to 255 down to the window's 0 to 1 range: 128 gives about 0.50, and anything above
    // 255 clamps to 1.
    brightness /= 255.0F;
    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
    if (brightness > 1.0F) {
      layoutParams.screenBrightness = 1.0F;
    } else if (brightness < 0.0F) {
      // Negative input gives -1, the window value for following the system setting.
      layoutParams.screenBrightness = -1.0F;
    } else {
      layoutParams.screenBrightness = brightness;
    } 
    activity.getWindow().setAttributes(layoutParams);
  }
}
