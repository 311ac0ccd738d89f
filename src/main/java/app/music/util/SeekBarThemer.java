package app.music.util;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes;
import videoplayer.SystemUiHelper;

/**
 * Display helpers of the music video player: system bars while the controls are away, the size
 * the video is shown at, the progress drawable of the volume bar and the theme tint of small
 * views.
 */
public class SeekBarThemer {

    /**
     * true hides the status and navigation bars (controls away), false shows them again.
     */
    public static void setStatusBarVisible(Activity activity, boolean hidden) {
        SystemUiHelper.setFullscreen(activity, hidden);
        SystemUiHelper.setHideNavigation(activity, hidden);
        SystemUiHelper.setImmersiveSticky(activity, hidden);
    }

    public static void apply(Activity activity, boolean hidden) {
        setStatusBarVisible(activity, hidden);
    }

    public static void applyTheme(Activity activity, boolean hidden) {
        setStatusBarVisible(activity, hidden);
    }

    public static void applyToActivity(Activity activity, boolean hidden) {
        setStatusBarVisible(activity, hidden);
    }

    /**
     * Mirrors the video view horizontally, or restores it.
     */
    public static void applyToView(View view, boolean mirrored) {
        if (view != null) {
            view.setScaleX(mirrored ? -1.0F : 1.0F);
        }
    }

    /**
     * Size of the video on screen for a display mode; the player's video width and height give
     * the ratio. {0, 0} while no video size is known.
     */
    public static float[] getVideoSize(Activity activity, int displayMode) {
        return helper.VideoLayoutHelper.computeVideoSize(activity, displayMode);
    }

    /**
     * Progress drawable with a track, a progress layer and a secondary (boost) layer.
     */
    public static Drawable create(int trackColor, int progressColor, int secondaryColor, int radius) {
        Drawable[] layers = {
                roundRect(trackColor, radius),
                new ClipDrawable(roundRect(secondaryColor, radius), Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(roundRect(progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL)
        };
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }

    private static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Tints the texts and icons inside the view with the color.
     */
    public static void apply(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Shows the orientation button's icon for the saved orientation mode (0 auto, 1 portrait,
     * 2 landscape).
     */
    public static void applyTint(ImageView view) {
        int mode = SettingsManager.getInstance().getScreenOrientation();
        if (mode == 1) {
            view.setImageResource(DrawableRes.portraitIcon);
        } else if (mode == 2) {
            view.setImageResource(DrawableRes.orientationLandscapeIcon);
        } else {
            view.setImageResource(DrawableRes.autoRotateIcon);
        }
    }
}
