package effect;

import app.audio.effect.EqualizerController;
import audio.Equalizer;

/**
 * The equalizer as the effect groups set it; the work is EqualizerController's.
 */
public class EqualizerEffect {

    /** 1 when the equalizer has ten bands, 0 for five. */
    public static int getBandMode() {
        return EqualizerController.getPresetCount();
    }

    public static void setEnabled(boolean enabled) {
        EqualizerController.setEnabled(enabled);
    }

    public static void setBandLevels(int[] levels) {
        EqualizerController.setBandLevels(levels);
    }

    public static void setBandLevels(Equalizer.Bands bands) {
        EqualizerController.setBandLevels(bands.getLevels());
    }

    public static void reset() {
        EqualizerController.reset();
    }

    public static void apply() {
        EqualizerController.setBandLevels(app.audio.effects.EqualizerEffect.bandLevels);
    }
}
