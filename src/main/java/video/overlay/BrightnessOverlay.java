/*
 * Shows a small panel with an icon, a percentage label and a thumbless seek bar while the video
 * player's screen brightness changes. adjustBrightness is the entry point: it reads the window's
 * level, falling back to the system setting when the window follows the system, and adds the
 * delta. It then updates the panel and writes the result to the window attributes and to
 * SettingsManager. The static helpers do the same reads and writes for any Activity. The panel's
 * right margin depends on orientation, both when built and on configuration changes.
 */
package video.overlay;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.view.commen.SeekBarNoThumb;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.music.util.SettingsManager;

import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import math.MathUtils;

import theme.ThemeManager;

import util.MediaUiUtils;

import app.util2.DensityUtils;
import util.Logger;
import util.ScreenUtils;

public class BrightnessOverlay extends VideoOverlay {
    private View container;
    private ImageView iconView;
    private LinearLayout controlPanel;
    private TextView label;
    private SeekBarNoThumb seekBar;

    public BrightnessOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Returns the window brightness in 0..1. When the window has no override (-1), it reads the
     * system screen_brightness setting, defaulting to 1, and divides by 255, so a setting of 102
     * gives 0.4.
     */
    public static float getScreenBrightness(Activity activity) {
        Window window;
        WindowManager.LayoutParams attr;
        float brightness;

        window = activity.getWindow();
        if (window != null && (attr = window.getAttributes()) != null) {
            brightness = attr.screenBrightness;
        } else {
            brightness = -1;
        }

        if (brightness == -1) {
            try {
                brightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness", 1) / 255F;
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        // If neither source gave a value, the result is 0 rather than -1.
        return brightness == -1 ? 0 : brightness;
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.screenBrightness = brightness;
                window.setAttributes(attributes);
                // The level is also stored as the play brightness in SettingsManager.
                SettingsManager.getInstance().setPlayBrightness(brightness);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (controlPanel != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controlPanel.getLayoutParams();
            // Reapplies the same 36dp landscape and 12dp portrait margins as createView to the
            // existing params when the orientation changes.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.rightMargin = DensityUtils.dp2px(activity, 36.0F);
            } else {
                params.rightMargin = DensityUtils.dp2px(activity, 12.0F);
            }
        }

    }

    protected int getIconResource(float brightness) {
        // Levels below one half use the low icon; 0.5 and above use the high one.
        if (brightness < 0.5F) {
            return DrawableRes.ic_brightness_low;
        }
        return DrawableRes.ic_brightness_high;
    }

    /**
     * Works in the 0..255 scale and divides back at the end: a window level of 0.4 becomes 102 and
     * returns 0.4, while a missing window leaves -1 and returns 0.
     */
    protected float getCurrentBrightness() {
        float brightness;

        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams;
        if (window != null && (layoutParams = window.getAttributes()) != null) {
            brightness = layoutParams.screenBrightness * 255F;
        } else {
            brightness = -1;
        }

        // A window brightness of -1 (follow the system) scaled by 255
        if (brightness == -255F) {
            try {
                brightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness", 1);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return brightness == -1 ? 0 : brightness / 255F;
    }

    protected Drawable createSeekBarDrawable() {
        int radius = DensityUtils.dp2px(activity, 5.0F);

        // The track is half-transparent white, and the filled part uses the current theme's accent
        // color, with corners rounded by 5dp.
        return MediaUiUtils.createRoundedProgressDrawable(0x80FFFFFF, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), radius);
    }

    /**
     * Does the same write as setScreenBrightness, on this overlay's own activity; subclasses can
     * override it and also receive the delta.
     */
    protected void applyBrightness(float delta, float newBrightness) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.screenBrightness = newBrightness;
                window.setAttributes(attributes);
                SettingsManager.getInstance().setPlayBrightness(newBrightness);
            }
        }
    }

    public void setBrightnessIfValid(Activity activity, float brightness) {
        // Negative values, such as the -1 follow-the-system value, leave the window untouched.
        if (brightness >= 0) {
            setScreenBrightness(activity, brightness);
        }
    }

    public void adjustBrightness(float delta) {
        // show runs first because on first use it builds the view and fills seekBar, label and
        // iconView.
        show();
        // The new level is the window's brightness plus the delta, clamped to 0..1; for example
        // 0.8 plus 0.3 gives 1.0.
        float newBrightness = MathUtils.clamp(getCurrentBrightness() + delta, 0, 1);
        // Maps the 0..1 level onto the bar's range: with a max of 100, a level of 0.37 sets
        // progress 37.
        seekBar.setProgress((int) ((newBrightness) * ((float) seekBar.getMax())));

        // The percent is truncated, so any level under 0.01 shows the brightness_zero text instead
        // of 0%.
        int n = (int) (newBrightness * 100);
        String text;
        if (n == 0) {
            text = activity.getString(StringRes.brightness) + ": " + activity.getString(StringRes.brightness_zero);
        } else {
            text = activity.getString(StringRes.brightness) + ": " + n + "%";
        }

        applyBrightness(delta, newBrightness);

        label.setText(text);
        int iconResource = getIconResource(newBrightness);
        // A subclass returning 0 from getIconResource hides the icon.
        if (iconResource != 0) {
            iconView.setImageResource(iconResource);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachView() {
        super.attachView();
        // The bar is synced to the current brightness each time the panel is attached, before any
        // adjustment.
        seekBar.setProgress((int) (getCurrentBrightness() * (float) seekBar.getMax()));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        container = activity.getLayoutInflater().inflate(LayoutRes.overlay_brightness, null);
        iconView = container.findViewById(ViewIds.brightness_icon);
        label = container.findViewById(ViewIds.brightness_text);
        seekBar = container.findViewById(ViewIds.brightness_progress);

        seekBar.setProgressDrawable(createSeekBarDrawable());
        controlPanel = container.findViewById(ViewIds.brightness_panel);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) controlPanel.getLayoutParams();
        // Orientation is judged here from the screen's width against its height, since no
        // Configuration is at hand.
        if (ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity)) {
            layoutParams.rightMargin = DensityUtils.dp2px(activity, 36.0F);
        } else {
            layoutParams.rightMargin = DensityUtils.dp2px(activity, 12.0F);
        }
        return container;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        // No background, so VideoOverlay.show skips its default rounded dark backdrop.
        return null;
    }

    @Override
    protected int getViewWidth() {
        // -2 is WRAP_CONTENT, so the panel takes its layout's own size and attachView centres it.
        return -2;
    }

    @Override
    protected int getViewHeight() {
        return -2;
    }

    /**
     * Same as setBrightnessIfValid.
     */
    public void setBrightness(Activity activity, float brightness) {
        setBrightnessIfValid(activity, brightness);
    }
}
