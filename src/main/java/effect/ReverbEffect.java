package effect;

import app.audio.effect.PresetReverbController;

/**
 * The preset reverb as the effect groups set it; the work is PresetReverbController's.
 */
public class ReverbEffect {

    public static void setEnabled(boolean enabled) {
        PresetReverbController.setEnabled(enabled);
    }

    /** Index into the reverb presets; 0 is none. */
    public static void setPreset(int preset) {
        PresetReverbController.setPreset(preset);
    }

    public static void reset() {
        PresetReverbController.release();
    }

    public static void apply() {
        PresetReverbController.restart();
    }
}
