/*
 * Small centered overlay that shows and changes screen brightness for the video activity.
 * adjustBrightness shows the panel, applies the new level through BrightnessUtils and updates the
 * slider, label and icon. hideWithDelay removes the panel 700 ms later unless another adjustment
 * cancels the pending hide first. getCurrentBrightness supplies the 0 to 1 level used by both the
 * slider and the adjustments.
 */
package app.gallery.videopanel;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.ui.BrightnessUtils;
import app.gallery.ui.ViewUtils;
import math.MathUtils;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.mediaplayer.view.commen.SeekBarNoThumb;

import util.Logger;

public class BrightnessOverlay extends BasePanel {
    private ImageView icon;
    private TextView label;
    private SeekBarNoThumb slider;

    public BrightnessOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View root = activity.getLayoutInflater().inflate(StringIds.layout_brightness_overlay, null);
        icon = root.findViewById(IdRes.brightness_icon);
        label = root.findViewById(IdRes.brightness_text);
        slider = root.findViewById(IdRes.brightness_progress);
        slider.setProgressDrawable(ViewUtils.createBottomProgressDrawable(activity));
        return root;
    }

    /**
     * A single shared runnable, so adjustBrightness can cancel a pending hide with
     * removeCallbacks.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            detach();
        }
    };

    @Override
    protected int getLayoutWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void detach() {
        super.detach();
    }

    public void show() {
        super.show();
    }

    @Override
    protected boolean shouldShowBackground() {
        return false;
    }

    protected void addToContent() {
        super.addToContent();
        // The slider exists here because show runs createView before addToContent. It is reset to
        // the current level each time the panel is attached.
        slider.setProgress((int) (getCurrentBrightness() * slider.getMax()));
    }

    public void setWindowBrightness(Activity activity, float value) {
        // The no-override value means the window follows the system level, so nothing is set for
        // it.
        if (value != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            BrightnessUtils.setBrightness(activity, value, true);
        }
    }

    public void adjustBrightness(float delta) {
        show();
        slider.removeCallbacks(hideRunnable);
        // Example: a current level of 0.5 with delta 0.1 gives 0.6, the slider at 60% of its max
        // and text ending in 60%. Results below 0 or above 1 are clamped to that range.
        float brightness = MathUtils.clamp(getCurrentBrightness() + delta, 0, 1.0f);
        slider.setProgress((int) (slider.getMax() * brightness));
        int percent = (int) (100 * brightness);
        String text;
        // The int cast truncates, so a level such as 0.005 gives 0 percent and shows the
        // lowest-brightness text instead of 0%.
        if (percent == 0) {
            text = activity.getString(StringIds2.brightness) + ":" + activity.getString(StringIds2.brightness_lowest);
        } else {
            text = activity.getString(StringIds2.brightness) + ":" + percent + "%";
        }
        BrightnessUtils.setBrightness(activity, brightness, true);
        label.setText(text);
        int id = getBrightnessIcon(brightness);
        // A zero id hides the icon. This class's own getBrightnessIcon always returns one of two
        // drawables, the low one below 0.5.
        if (id != 0) {
            icon.setImageResource(id);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * 延迟隐藏
     */
    public void hideWithDelay() {
        // slider is null until the view has been created. Then there is nothing to delay, and
        // detach does nothing for a panel that was never attached.
        if (slider != null) {
            slider.postDelayed(hideRunnable, 700L);
        } else {
            detach();
        }
    }

    protected int getBrightnessIcon(float brightness) {
        if (brightness < 0.5f)
            return DrawableRes.ic_brightness_low;
        else return DrawableRes.ic_brightness_high;
    }

    /**
     * 获取当前亮度
     */
    protected float getCurrentBrightness() {
        float current = -1;
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // screenBrightness ranges from 0 to 1, or is -1 (BRIGHTNESS_OVERRIDE_NONE) when
                // the window does not override it, so -255 below marks that case.
                current = lp.screenBrightness * 255;
            }
        }
        if (current == -255) {
            try {
                // The system setting uses a 0 to 255 scale. For example, 128 gives about 0.502
                // after the division below, and a window value of 0.5 gives 127.5 here and 0.5
                // again on return.
                current = Settings.System.getInt(
                        activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
            } catch (Exception e) {
                if (Logger.debugEnabled)
                    e.printStackTrace();
            }
        }
        // current stays -1 only when there is no window or no attributes, and that maps to 0.
        return current == -1 ? 0 : current / 255f;
    }
}
