package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;

import androidx.core.graphics.ColorUtils;

import app.util.StatusBarUtils;

/**
 * Small helpers of the main browser screen.
 */
public class UiUtils {

    /** In private mode the system bars turn dark; otherwise they follow the page (light). */
    public static void applyNightMode(Activity activity, boolean privateMode) {
        StatusBarUtils.setStatusBarColor(activity, privateMode ? Color.BLACK : Color.WHITE, !privateMode);
    }

    /** True while audio is playing, so the volume keys keep changing the volume. */
    public static boolean shouldKeepVolumeKeys(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }

    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
