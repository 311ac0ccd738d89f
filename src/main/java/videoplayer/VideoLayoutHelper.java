/*
 * Sizes and places the video TextureView for the player screen and applies screen-level settings.
 * computeVideoSize picks one of the ScreenSizeHelper fits by a size model number, using two
 * dimensions read from PlayerManager. layoutVideoView turns that result into layout params and
 * also sizes the overlay surface when it is visible. The orientation lock and the orientation icon
 * both follow VideoSettings' screen orientation value, and setImmersive toggles the system bars
 * through SystemUiHelper.
 */
package videoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.gallery.activity.VideoPlayActivity;

import app.res.DrawableRes;
import app.res.StringIds2;
import util.ScreenUtils;

public class VideoLayoutHelper {


    public static final int[] resIds = {StringIds2.optionLabelFirst, StringIds2.optionLabelSecond, StringIds2.optionLabelThird};

    public static float[] computeVideoSize(VideoPlayActivity activity, int model) {
        // loopType holds getResumeType and resumeType holds getLoopType, and they serve as width
        // and height. If either is 0 the result is {0, 0}, which layoutVideoView replaces with the
        // full screen size. s is their ratio: 1920 and 1080 give 1.78.
        int loopType = PlayerManager.getInstance().getResumeType();
        int resumeType = PlayerManager.getInstance().getLoopType();
        if (resumeType == 0 || loopType == 0) {
            return new float[]{
                    0, 0
            };
        }
        float s = loopType / (float) resumeType;
        // Model 2 keeps the native size unless it exceeds the screen. 0 and any unknown value fit
        // the video's own ratio.
        switch (model) {
            case 1:
                return ScreenSizeHelper.getFullSize(activity);
            case 2:
                return ScreenSizeHelper.fitVideoSize(activity, loopType, resumeType);
            case 3:
                return ScreenSizeHelper.fit2by1(activity, s);
            case 4:
                return ScreenSizeHelper.fit16by9(activity, s);
            case 5:
                return ScreenSizeHelper.fit4by3(activity, s);
            case 6:
                return ScreenSizeHelper.fitWidth(activity, s);
            case 7:
                return ScreenSizeHelper.fitHeight(activity, s);
            case 0:
            default:
                return ScreenSizeHelper.fitScale(activity, s);
        }
    }

    public static void resizeAdContainer(Activity activity, NativeAdsContainer adsContainer) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adsContainer.getLayoutParams();
        // Integer division: a 1080-pixel-wide screen gives a 720 by 540 container. The container
        // must have LinearLayout params, or the cast fails.
        layoutParams.width = ScreenUtils.getScreenWidth(activity) * 2 / 3;
        layoutParams.height = ScreenUtils.getScreenWidth(activity) / 2;
        adsContainer.setLayoutParams(layoutParams);
    }

    public static void setImmersive(Activity activity, boolean hide) {
        // One flag turns fullscreen, hidden navigation and sticky immersive on or off together.
        SystemUiHelper.setFullscreen(activity, hide);
        SystemUiHelper.setHideNavigation(activity, hide);
        SystemUiHelper.setImmersiveSticky(activity, hide);
    }

    public static void updateOrientationIcon(ImageView view) {
        // Values 1 and 2 show portrait and landscape. 0 and any other value show auto, matching
        // applyOrientation below.
        switch (VideoSettings.getInstance().getScreenOrientation()) {
            case 0:
            default:
                view.setImageResource(DrawableRes.orientationAuto);
                break;
            case 2:
                view.setImageResource(DrawableRes.orientationLandscape);
                break;
            case 1:
                view.setImageResource(DrawableRes.orientationPortrait);
                break;
        }
    }

    public static void applyOrientation(VideoPlayActivity activity) {
        switch (VideoSettings.getInstance().getScreenOrientation()) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 0:
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    public static void layoutVideoView(VideoPlayActivity activity, TextureView textureView, View surface, int size, float scale) {
        // Nothing happens without a TextureView. A zero side falls back to the screen pixel size;
        // otherwise the fitted size is multiplied by scale and truncated, so 1920x1080 at 1.5
        // gives 2880x1620. When the overlay is visible the surface gets the same size so both
        // views line up. Both views need FrameLayout params.
        if (textureView != null) {
            float[] floats = computeVideoSize(activity, size);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = floats[0] == 0 ? ScreenSizeHelper.getScreenSize(activity)[0] : (int) (floats[0] * scale);
            layoutParams.height = floats[1] == 0 ? ScreenSizeHelper.getScreenSize(activity)[1] : (int) (floats[1] * scale);
            if (activity.isOverlayVisible()) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
                params.width = layoutParams.width;
                params.height = layoutParams.height;
                surface.setLayoutParams(params);
            }
            textureView.setLayoutParams(layoutParams);
        }
    }
}
