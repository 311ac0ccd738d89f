/*
 * Finds the device's default vibrator and fires one vibration of a given length in milliseconds,
 * using the API that each Android version offers.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

public class VibratorUtils {
    public static Vibrator getVibrator(Context context) {
        // From Android 12 the vibrator comes from VibratorManager; earlier versions read the
        // vibrator service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager manager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            return manager.getDefaultVibrator();
        } else {
            return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }
    public static void vibrate(long duration, Vibrator vibrator) {
        // A null vibrator, or one without vibration hardware, makes the call do nothing.
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // DEFAULT_AMPLITUDE leaves the strength to the device.
                VibrationEffect effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            } else {
                // Before Oreo a pattern is used: no wait, then vibrate for duration; -1 means no
                // repeat.
                vibrator.vibrate(new long[] { 0, duration }, -1);
            }
        }
    }
}
