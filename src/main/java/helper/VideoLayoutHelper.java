package helper;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.music.util.SystemUiHelper;
import app.playback.PlaybackController;
import videoplayer.ScreenSizeHelper;

/**
 * Layout of the music player's video surface: the size of the TextureView for a display mode
 * (same mode table as the gallery player: 0 fit, 1 full screen, 2 original size, 3 2:1, 4 16:9,
 * 5 4:3, 6 fit width, 7 fit height), the mirror flag, and the immersive system bars.
 */
public class VideoLayoutHelper {

    /**
     * The engine's video size (PlaybackController: audio mode = width, playback state = height);
     * {0, 0} while unknown, which lays the view out at screen size.
     */
    public static float[] computeVideoSize(Activity activity, int mode) {
        int width = PlaybackController.getInstance().getVideoWidth();
        int height = PlaybackController.getInstance().getVideoHeight();
        if (width == 0 || height == 0) {
            return new float[]{0, 0};
        }
        float ratio = width / (float) height;
        switch (mode) {
            case 1:
                return ScreenSizeHelper.getFullSize(activity);
            case 2:
                return ScreenSizeHelper.fitVideoSize(activity, width, height);
            case 3:
                return ScreenSizeHelper.fit2by1(activity, ratio);
            case 4:
                return ScreenSizeHelper.fit16by9(activity, ratio);
            case 5:
                return ScreenSizeHelper.fit4by3(activity, ratio);
            case 6:
                return ScreenSizeHelper.fitWidth(activity, ratio);
            case 7:
                return ScreenSizeHelper.fitHeight(activity, ratio);
            case 0:
            default:
                return ScreenSizeHelper.fitScale(activity, ratio);
        }
    }

    private static void setSize(Activity activity, View view, float[] size, float scale) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = size[0] == 0 ? ScreenSizeHelper.getScreenSize(activity)[0] : (int) (size[0] * scale);
        params.height = size[1] == 0 ? ScreenSizeHelper.getScreenSize(activity)[1] : (int) (size[1] * scale);
        view.setLayoutParams(params);
    }

    /**
     * Sizes the surface for the mode times the zoom; the controls view (when given) gets the same
     * size. mirrored flips the picture horizontally.
     */
    public static void applyDisplayMode(Activity activity, TextureView textureView, View controlsView, int mode, float scale, boolean mirrored) {
        if (textureView == null) {
            return;
        }
        float[] size = computeVideoSize(activity, mode);
        setSize(activity, textureView, size, scale);
        textureView.setScaleX(mirrored ? -1f : 1f);
        if (controlsView != null) {
            setSize(activity, controlsView, size, scale);
        }
    }

    public static void adjustVideoSize(Activity activity, TextureView textureView, int videoWidth, int videoHeight) {
        if (textureView == null || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        setSize(activity, textureView, ScreenSizeHelper.fitVideoSize(activity, videoWidth, videoHeight), 1f);
    }

    public static void resetLayout(Activity activity, TextureView textureView) {
        if (textureView == null) {
            return;
        }
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textureView.setLayoutParams(params);
    }

    /**
     * Re-lays the surface out for the mode at zoom 1 (after a rotation); centered keeps it in the
     * middle of its parent, otherwise it sits at the top left.
     */
    public static void updateLayout(Activity activity, TextureView textureView, int mode, boolean centered) {
        if (textureView == null) {
            return;
        }
        setSize(activity, textureView, computeVideoSize(activity, mode), 1f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        params.gravity = centered ? Gravity.CENTER : Gravity.TOP | Gravity.START;
        textureView.setLayoutParams(params);
    }

    /**
     * Hides (true) or shows the status and navigation bars; a swipe shows them for a moment.
     */
    public static void setImmersive(Activity activity, boolean immersive) {
        SystemUiHelper.setFullscreen(activity, immersive);
        SystemUiHelper.setHideNavigation(activity, immersive);
        SystemUiHelper.setImmersiveSticky(activity, immersive);
    }

    /**
     * Lays the content out behind the navigation bar and into a display cutout.
     */
    public static void setupWindow(Activity activity) {
        SystemUiHelper.setNavigationLayoutHidden(activity, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attrs);
        }
    }
}
