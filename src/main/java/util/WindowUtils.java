package util;

import android.app.Activity;

import app.util.StatusBarUtils;

/**
 * Window set-up of the full-screen gallery screens: content drawn behind transparent system bars.
 */
public class WindowUtils {

    public static void setupWindow(Activity activity) {
        StatusBarUtils.makeTransparent(activity);
    }

    public static void applyWindowStyle(Activity activity) {
        StatusBarUtils.makeTransparent(activity);
        StatusBarUtils.setTranslucentNavigation(activity, true);
    }
}
