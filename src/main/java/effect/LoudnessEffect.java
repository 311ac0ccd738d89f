package effect;

import app.audio.effect.LoudnessController;

/**
 * The loudness enhancer as the effect groups set it; the work is LoudnessController's.
 */
public class LoudnessEffect {

    public static void setEnabled(boolean enabled) {
        LoudnessController.setEnabled(enabled);
    }

    /** Gain 0..1000. */
    public static void setStrength(int strength) {
        LoudnessController.setGain(strength);
    }

    public static void reset() {
        LoudnessController.release();
    }

    public static void apply() {
        LoudnessController.restart();
    }
}
