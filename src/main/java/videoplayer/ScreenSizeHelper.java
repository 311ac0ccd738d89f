/*
 * Computes pixel sizes for laying out video: the full display size, and boxes that fit a given
 * aspect ratio inside it. The display size is read with Display.getRealMetrics through reflection,
 * with ScreenUtils as the fallback. Every fitting method starts from that size, and each call
 * queries the display again. The status bar height comes from the platform's dimension resource.
 */
package videoplayer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

import hook.reflect.MethodInvoker;

import util.ScreenUtils;

public class ScreenSizeHelper {

    /**
     * Index 0 is the width and 1 the height. If the reflective call fails, a side stays at 0, and
     * any side of 0 or less is filled from ScreenUtils.
     */
    public static int[] getScreenSize(Activity activity) {
        int[] screenSize = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> displayClass;
            displayClass = Class.forName("android.view.Display");
            Method mGetRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            MethodInvoker.invoke(mGetRealMetrics, display, new Object[]{displayMetrics});
            screenSize[0] = displayMetrics.widthPixels;
            screenSize[1] = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenSize[0] <= 0) {
            screenSize[0] = ScreenUtils.getRealWidth(activity);
        }
        if (screenSize[1] <= 0) {
            screenSize[1] = ScreenUtils.getRealHeight(activity);
        }
        return screenSize;
    }

    /**
     * Fits the ratio videoScale into the screen and leaves bars on the spare sides. On a portrait
     * 1080x2400 screen (ratio 0.45), 16:9 (1.78) is wider, so the result is width 1080 and height
     * 607.5. On a landscape 2400x1080 screen (2.22) the video is narrower, so the result is height
     * 1080 and width 1920.
     */
    public static float[] fitSize(Activity activity, float videoScale, float scale) {
        float videoWidth;
        float videoHeight;
        float screenWidth = getScreenSize(activity)[0];
        float screenHeight = getScreenSize(activity)[1];
        float videoRatio = videoScale;
        float screenRatio = screenWidth / screenHeight;
        if (videoRatio < screenRatio) {
            videoHeight = screenHeight;
            videoWidth = videoHeight * videoRatio;
        } else {
            videoWidth = screenWidth;
            videoHeight = videoWidth / videoRatio;
        }
        return new float[]{videoWidth, videoHeight};
    }

    public static float[] fitVideoSize(Activity activity, int videoWidth, int videoHeight) {
        float screenWidth = getScreenSize(activity)[0];
        float screenHeight = getScreenSize(activity)[1];
        // Only a video larger than the screen on either side is shrunk by its own ratio. 3840x2160
        // on 2400x1080 becomes 1920x1080, while 1280x720 keeps its size.
        if (screenWidth < videoWidth || screenHeight < videoHeight) {
            float videoRatio = videoWidth / (float) videoHeight;
            float screenRatio = screenWidth / screenHeight;
            return fitSize(activity, videoRatio, screenRatio);
        }
        return new float[]{videoWidth, videoHeight};
    }

    public static float[] fit16by9(Activity activity, float scale) {
        return fitSize(activity, 16f / 9f, scale);
    }

    public static float[] fit2by1(Activity activity, float scale) {
        return fitSize(activity, 2f / 1f, scale);
    }

    public static float[] fit4by3(Activity activity, float scale) {
        return fitSize(activity, 4f / 3f, scale);
    }

    public static float[] fitScale(Activity activity, float scale) {
        return fitSize(activity, scale, scale);
    }

    public static float[] getFullSize(Activity activity) {
        return new float[]{
                getScreenSize(activity)[0],
                getScreenSize(activity)[1],
        };
    }

    /**
     * Width is the screen width and height follows the ratio: 1080 wide at ratio 1.5 gives 720
     * high.
     */
    public static float[] fitWidth(Activity activity, float scale) {
        float screenWidth = getScreenSize(activity)[0];
        return new float[]{screenWidth, screenWidth / scale};
    }

    /**
     * Height is the screen height and width follows the ratio: 1080 high at ratio 1.5 gives 1620
     * wide.
     */
    public static float[] fitHeight(Activity activity, float scale) {
        float screenHeight = getScreenSize(activity)[1];
        return new float[]{screenHeight * scale, screenHeight};
    }

    /**
     * Returns 0 when the platform dimension is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
