/*
 * Converts between dp, sp and pixels with the context's display metrics, and finds the baseline
 * that centres text vertically. The short-named methods are aliases for dpToPx, spToPx or
 * getBaseline.
 */
package app.util2;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public final class DensityUtils {

    public static int dpToPx(Context context, double d) {
        // Adding 0.5 before truncating rounds positive values to nearest: 5dp at density 2.625 is
        // 13.125 → 13.
        return (int) (d * context.getResources().getDisplayMetrics().density + 0.5D);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        // Unrounded counterpart of dpToPx.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int spToPx(Context context, float sp) {
        // The sp unit folds in the user's font scale as well as density, then rounds the same way
        // as dpToPx.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }

    public static float sp(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** The baseline y that centres the paint's text vertically on centerY. */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so the baseline moves below centre: ascent -28
        // and descent 8 give centerY + 10.
        return centerY - (fm.ascent + fm.descent) / 2f;
    }

    public static float getBaselineY(Paint paint, float centerY) {
        return getBaseline(paint, centerY);
    }

    public static float getTextBaseline(Paint paint, float centerY) {
        return getBaseline(paint, centerY);
    }

    public static float textBaseline(Paint paint, float centerY) {
        return getBaseline(paint, centerY);
    }

}
