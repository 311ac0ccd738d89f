/*
 * Static pass-through to ScreenUtils for screen width and height, status bar height and
 * orientation. No method adds anything, so values and units are those of ScreenUtils.
 */
package com.lb.library;

import android.content.Context;

import util.ScreenUtils;

/** The library's screen helpers; the same as ScreenUtils. */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    public static boolean isLandscape(Context context) {
        return ScreenUtils.isLandscape(context);
    }

    public static boolean isPortrait(Context context) {
        return ScreenUtils.isPortrait(context);
    }
}
