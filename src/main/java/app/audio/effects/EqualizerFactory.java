/*
 * Picks DynamicsEqualizer for type 1 on Android Q or newer; every other case gets LegacyEqualizer.
 */
package app.audio.effects;

import android.os.Build;

public class EqualizerFactory {
    public static EqualizerEffect create(int type) {
        if (type == 1 && isSupported(type)) {
            return new DynamicsEqualizer();
        }
        return new LegacyEqualizer();
    }

    public static boolean isSupported(int type) {
        // Type 0 is always available.
        if (type == 0) return true;
        return type == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
