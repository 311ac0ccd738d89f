package app.gallery.ui;

import android.app.Activity;
import android.view.WindowManager;

import videoplayer.VideoSettings;

/**
 * Brightness of the gallery player's window.
 */
public class BrightnessUtils {

    /**
     * brightness is 0..1 (above and below are clamped); remember stores it as the player's
     * brightness, which the player restores when remembering brightness is on.
     */
    public static void setBrightness(Activity activity, float brightness, boolean remember) {
        float value = Math.max(0f, Math.min(1f, brightness));
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = value;
        activity.getWindow().setAttributes(params);
        if (remember) {
            VideoSettings.getInstance().setPlayBrightness(value);
        }
    }
}
