/*
 * Thin wrappers over StatusBarUtils that style the status and navigation bars of one activity;
 * each call takes effect only for the activity passed in.
 */
package ui;

import android.app.Activity;

import app.util.StatusBarUtils;

/**
 * Status and navigation bar styles of a screen.
 */
public class BarUtils {

    /**
     * Only true does anything: false leaves the status bar as it currently is rather than turning
     * translucency back off.
     */
    public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
        if (translucent) {
            StatusBarUtils.makeTransparent(activity);
        }
    }

    public static void setNavigationBarTranslucent(Activity activity, boolean translucent) {
        StatusBarUtils.setTranslucentNavigation(activity, translucent);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        StatusBarUtils.setLightStatusBar(activity, light);
    }
}
