/*
 * Reads display size, orientation, night mode, tablet class and system-bar metrics. Most size
 * helpers go through metrics(), which chooses between the app area and the full display, and then
 * take the width, the height, or the shorter or longer side. Many public methods are aliases of
 * the short-side, long-side or ratio helpers. The bar heights come from platform dimen resources,
 * and the cutout inset comes from the activity window's insets.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen size, orientation and bar metrics.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * real=true uses getRealMetrics, which includes the status and navigation bars; false uses
     * getMetrics, the area left to the app.
     */
    private static DisplayMetrics metrics(Context context, boolean real) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager this falls back to the resource metrics, whatever the value of
        // real.
        if (wm == null) {
            return context.getResources().getDisplayMetrics();
        }
        Display display = wm.getDefaultDisplay();
        if (real) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context, false).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context, false).heightPixels;
    }

    /** real: the whole display, system bars included. */
    public static int getScreenWidth(Context context, boolean real) {
        return metrics(context, real).widthPixels;
    }

    public static int getScreenHeight(Context context, boolean real) {
        return metrics(context, real).heightPixels;
    }

    public static int getDisplayHeight(Context context, boolean real) {
        return getScreenHeight(context, real);
    }

    /**
     * Scales the app-area width: 1080 * 0.5 = 540. The cast to int truncates the result.
     */
    public static int getScreenWidth(Context context, float ratio) {
        return (int) (getScreenWidth(context) * ratio);
    }

    public static int getRealWidth(Activity activity) {
        return getScreenWidth(activity, true);
    }

    public static int getRealHeight(Activity activity) {
        return getScreenHeight(activity, true);
    }

    /** {width, height}; real: the whole display; shortFirst: the short side first. */
    public static int[] getScreenSize(Context context, boolean real, boolean shortFirst) {
        DisplayMetrics dm = metrics(context, real);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // In landscape, a 2340x1080 area with shortFirst gives {1080, 2340}. Without shortFirst it
        // keeps the current orientation's order.
        if (shortFirst && w > h) {
            return new int[]{h, w};
        }
        return new int[]{w, h};
    }

    /** The short side of the screen. */
    public static int getScreenSize(Context context) {
        return getShortSide(context);
    }

    /**
     * Math.min makes the result the same in both orientations.
     */
    public static int getShortSide(Context context) {
        DisplayMetrics dm = metrics(context, false);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getLongSide(Context context) {
        DisplayMetrics dm = metrics(context, false);
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenShortSide(Context context) {
        return getShortSide(context);
    }

    public static int getScreenLongSide(Context context) {
        return getLongSide(context);
    }

    public static int getMinScreenSize(Context context) {
        return getShortSide(context);
    }

    public static int getPortraitWidth(Context context) {
        return getShortSide(context);
    }

    public static int getLandscapeWidth(Context context) {
        return getLongSide(context);
    }

    /** Height limit of a list in a dialog: 80% of the short side in landscape. */
    public static int getLandscapeHeightLimit(Context context) {
        // On a 1080x2340 screen this gives (int) (1080 * 0.8) = 864 px.
        return (int) (getShortSide(context) * 0.8f);
    }

    /** Height limit of a list in a dialog: 60% of the long side in portrait. */
    public static int getPortraitHeightLimit(Context context) {
        // On a 1080x2340 screen this gives (int) (2340 * 0.6) = 1404 px.
        return (int) (getLongSide(context) * 0.6f);
    }

    public static int getWindowWidth(Activity activity) {
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        // The decor view measures 0 until its first layout pass, so the screen width stands in
        // until then.
        if (decor != null && decor.getWidth() > 0) {
            return decor.getWidth();
        }
        return getScreenWidth(activity);
    }

    public static int getWindowHeight(Activity activity) {
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        // Same fallback as the width, this time for the height.
        if (decor != null && decor.getHeight() > 0) {
            return decor.getHeight();
        }
        return getScreenHeight(activity);
    }

    public static int getPlayerWidth(Activity activity) {
        return getWindowWidth(activity);
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /** A dialog width: ratio of the short side, so it fits in both orientations. */
    public static int getRatioWidth(Context context, float ratio) {
        // With a short side of 1080 and a ratio of 0.9, the width is 972 px in either orientation.
        return (int) (getShortSide(context) * ratio);
    }

    public static int getScaledWidth(Context context, float ratio) {
        return getRatioWidth(context, ratio);
    }

    public static int getWidthByRatio(Context context, float ratio) {
        return getRatioWidth(context, ratio);
    }

    public static int percentWidth(Context context, float ratio) {
        return getRatioWidth(context, ratio);
    }

    /**
     * Uses the dp sizes of the given Configuration instead of the current metrics: 360 dp short
     * side * density 3.0 * 0.9 = 972 px.
     */
    public static int getRatioWidthFor(Context context, Configuration configuration, float ratio) {
        float density = context.getResources().getDisplayMetrics().density;
        int shortDp = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        return (int) (shortDp * density * ratio);
    }

    public static int getConfigWidth(Context context, Configuration configuration, float ratio) {
        return getRatioWidthFor(context, configuration, ratio);
    }

    public static int getWidthByOrientation(Context context, boolean landscape, float ratio) {
        // Landscape scales the long side and portrait the short side, so in each case the width
        // along the current horizontal is scaled.
        return (int) ((landscape ? getLongSide(context) : getShortSide(context)) * ratio);
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        // This is not the inverse of a portrait check: any orientation other than landscape,
        // including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNightMode(Context context) {
        return isNightMode(context.getResources().getConfiguration());
    }

    public static boolean isNightMode(Configuration configuration) {
        // Masks out the night bits of uiMode; "not night" and "undefined" both give false.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isTablet(Context context) {
        return isTablet(context.getResources().getConfiguration());
    }

    public static boolean isTablet(Configuration configuration) {
        // The size class is compared as a number, so both LARGE and XLARGE screens count as
        // tablets.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static boolean isTabletDevice(Context context) {
        return isTablet(context);
    }

    public static boolean isWideScreen(Context context) {
        // Uses the current width in dp, so a phone in landscape can pass when it is 600 dp or
        // wider.
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static boolean isFullscreenSupported(Activity activity) {
        // The result depends only on the API level: it is true from Android 7.0 (API 24).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform dimen by name; an id of 0 means the dimen is missing, and the
        // result is then 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns the platform dimen even when no navigation bar is on screen; hasNavigationBar()
        // checks whether one takes room.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** True when the real display is larger than the usable area, i.e. a navigation bar takes room. */
    public static boolean hasNavigationBar(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Point real = new Point();
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(real);
        wm.getDefaultDisplay().getSize(size);
        // Any difference in either axis counts, so a bar on the side in landscape is detected too.
        return real.x != size.x || real.y != size.y;
    }

    /** The left safe inset of a display cutout, 0 when there is none. */
    public static int getNotchInset(Context context) {
        // Cutout insets exist only from API 28, and only an activity with a window can report
        // them; every other case returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity
                && ((Activity) context).getWindow() != null) {
            // getRootWindowInsets() is null until the view is attached to a window.
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // Returns the larger of the left and right safe insets, which gives the cutout
                    // width whichever side it is on in landscape.
                    return Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                }
            }
        }
        return 0;
    }

    public static void applyFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
