/*
 * Static aliases under several names. The three dp methods all call DensityUtils.dp2px and the two
 * sp methods call DensityUtils.spToPx, so results and rounding come from DensityUtils.
 */
package com.lb.library;

import android.content.Context;

import app.util2.DensityUtils;

/** The library's dp/sp conversions; the same as DensityUtils. */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return DensityUtils.spToPx(context, sp);
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtils.spToPx(context, sp);
    }
}
