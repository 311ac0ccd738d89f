package effect;

import app.audio.effect.BassBoostController;

/**
 * The bass boost as the effect groups set it; the work is BassBoostController's.
 */
public class BassBoostEffect {

    public static void setEnabled(boolean enabled) {
        BassBoostController.setEnabled(enabled);
    }

    /** Strength 0..1000. */
    public static void setStrength(int strength) {
        BassBoostController.setStrength(strength);
    }

    public static void reset() {
        BassBoostController.release();
    }

    public static void apply() {
        BassBoostController.restart();
    }
}
