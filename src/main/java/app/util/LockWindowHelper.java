package app.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Applies the "LockWindowStyle" setting: 1 keeps the window in its current orientation,
 * any other value lets it follow the sensor again.
 */
public class LockWindowHelper {

    public static void apply(Activity activity, int style) {
        activity.setRequestedOrientation(style == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void setStatusBarColor(Activity activity, int style) {
        apply(activity, style);
    }
}
