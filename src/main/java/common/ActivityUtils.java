package common;

import android.app.Activity;

import app.util.StatusBarUtils;

/**
 * Window set-up shared by the full-screen gallery screens.
 */
public class ActivityUtils {

    /** Content under a transparent status bar. */
    public static void initWindow(Activity activity) {
        StatusBarUtils.makeTransparent(activity);
    }

    /** Name the preview screens call this set-up by. */
    public static void configure(Activity activity) {
        initWindow(activity);
    }
}
