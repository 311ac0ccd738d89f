/*
 * Measures the physical screen, sizes a video rectangle to fit it, and reads status and navigation
 * bar sizes from Android dimension resources. getRealScreenSize is the one source of screen width
 * and height. The fit helpers place a video of a given width-to-height ratio across the full width
 * or the full height, whichever keeps it inside the screen. Sizes are pixel arrays of width then
 * height, and nothing is cached, so each call queries the display again.
 */
package app.music.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import reflect.support.ReflectUtils;

import app.util2.DensityUtils;
import util.Logger;
import util.ScreenUtils;

public class NavigationBarUtils {

    /**
     * Calls getRealScreenSize twice, running the reflective lookup each time.
     */
    public static float[] getScreenSize(Activity activity)
    {
        return new float[]{getRealScreenSize(activity)[0], getRealScreenSize(activity)[1]};
    }

    public static float[] fitSize4x3(Activity activity, float screenRatio)
    {
        return fitAspectSize(activity, 4f/3f, screenRatio);
    }

    public static float[] fitSize2x1(Activity activity, float screenRatio)
    {
        return fitAspectSize(activity, 2f, screenRatio);
    }

    public static float[] fitSizeToScale(Activity activity, float ratio)
    {
        // The same value goes in as both arguments, so it acts as the video ratio.
        return fitAspectSize(activity, ratio, ratio);
    }

    public static float[] fitSize16x9(Activity activity, float screenRatio)
    {
        return fitAspectSize(activity, 16f/9f, screenRatio);
    }

    public static float[] getFittedSize(Activity activity, int ratio_width, int ratio_height)
    {
        float width = getRealScreenSize(activity)[0],
                height = getRealScreenSize(activity)[1];

        /* if screen is large then video. don't  upscale the video */
        if((width>=ratio_width &&
                height>=ratio_height))
            return new float[]{ratio_width, ratio_height};

        // On a 1080x2340 screen a 1920x1080 target does not fit, so ratio 1.78 is fitted against
        // the screen: the result is 1080 by about 607.5.
        return fitAspectSize(activity, (float)ratio_width/(float)ratio_height, width/height);
    }

    /**
     * When the video ratio is at least the screen's, width is filled and height shrinks, otherwise
     * height is filled; on a 1080x2340 screen (ratio 0.46), ratio 0.5 gives 1080 by 2160 and ratio
     * 0.4 gives 936 by 2340.
     */
    public static float[] fitAspectSize(Activity activity, float videoRatio, float screenRatio)
    {
        float width = getRealScreenSize(activity)[0], height= getRealScreenSize(activity)[1];

        float w;
        float h;

        // compares against the real screen ratio; screenRatio is not used
        if(videoRatio>=width/height)
        {
            w=width;
            h=width/videoRatio;
        }else
        {
            h=height;
            w=height*videoRatio;
        }
        return new float[]{w,h};
    }
    /**
     * Full screen width with height width/ratio, which can exceed the screen height for small
     * ratios; a ratio of 0 gives an infinite height.
     */
    public static float[] fitWidthToRatio(Activity activity, float ratio)
    {
        float w = NavigationBarUtils.getRealScreenSize(activity)[0];
        return new float[]{w, w / ratio};

    }

    /**
     * Full screen height with width ratio times height.
     */
    public static float[] fitHeightToRatio(Activity activity, float ratio)
    {
        float h = NavigationBarUtils.getRealScreenSize(activity)[1];
        return new float[]{ratio*h, h};

    }

    /**
     * This function using reflection to get real screen size, accurate for the physics screen of device.
     */
    public static int[] getRealScreenSize(Activity activity)
    {
        int result[] = new int[2];

        /* getting screen display */
        Display display = activity.getWindowManager().getDefaultDisplay();
        /* creating display metrics storage for reflection */
        DisplayMetrics realMetrics = new DisplayMetrics();

        // getRealMetrics fills realMetrics in place; on any failure the array stays at 0 and the
        // checks below fall back.
        try {
            //getting display class
            Class<?> c = Class.forName("android.view.Display");
            //invoking getRealMetrics, which fills the realMetrics storage
            ReflectUtils.invoke(c.getMethod("getRealMetrics", DisplayMetrics.class), display, new Object[]{realMetrics});
            //getting data from realMetrics
            result[0]=realMetrics.widthPixels;
            result[1]=realMetrics.heightPixels;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each dimension falls back to ScreenUtils on its own, so a failed lookup still yields a
        // size.
        if(result[0] <= 0)
            result[0] = ScreenUtils.getScreenWidth(activity);

        if(result[1] <= 0)
            result[1] = ScreenUtils.getScreenHeight(activity);

        return result;
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /* Return the navigation bar height in pixel */
    public static int getNavigationBarHeight(Activity activity)
    {
        // Fallback of status bar height plus 16dp, used only when navigation_bar_height is missing
        // or its lookup throws.
        int result = getStatusBarHeight(activity)+ DensityUtils.dp2px(activity, 16);
        try{
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height","dimen","android");
            if(resourceId>0)
            {
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
        }catch (Exception e){
            if(Logger.DEBUG)
                e.printStackTrace();
        }
        return result;
    }

    /* Return the navigation bar width in pixel (the bar stands at the side in landscape) */
    public static int getNavigationBarWidth(Activity activity) {
        // Returns 0 when the dimension does not exist.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
