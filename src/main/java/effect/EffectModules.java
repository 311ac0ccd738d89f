package effect;

import audio.Equalizer;

/**
 * What an effect group reads when it is attached: the player's equalizer, whose bands are the
 * user's own levels.
 */
public class EffectModules {
    private final Equalizer equalizer;

    public EffectModules(Equalizer equalizer) {
        this.equalizer = equalizer;
    }

    public Equalizer getEqualizerPreset() {
        return equalizer;
    }
}
