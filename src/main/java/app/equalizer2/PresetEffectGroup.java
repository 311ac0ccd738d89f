/*
 * Base for the fixed presets. attach reads subclass hooks for band levels, enable flags, strengths
 * and a reverb preset, then pushes them to the equalizer, bass boost, loudness and reverb effects.
 * Each hook defaults to off, zero, or ten zero bands, so a subclass overrides only what its preset
 * uses. reset and apply do nothing here.
 */
package app.equalizer2;

import android.util.Log;

import util.Logger;

import effect.BassBoostEffect;
import effect.EffectModules;
import effect.EqualizerEffect;
import effect.LoudnessEffect;
import effect.ReverbEffect;

public abstract class PresetEffectGroup extends EffectGroup {
    @Override
    public void attach(EffectModules effectModules) {
        if (Logger.debug) {
            Log.e(getClass().getName(), "attach111:");
        }
        int[] bandLevels;

        // the equalizer's band mode decides which preset table is used
        if (EqualizerEffect.getBandMode() == 1) {
            bandLevels = getBandLevels();
        } else {
            bandLevels = getDefaultBandLevels();
        }

        // The check runs before any effect is touched, so a table of the wrong length throws
        // IllegalArgumentException and this call changes no effect.
        if (bandLevels.length != 10) {
            throw new IllegalArgumentException("Band length must be 10!");
        }

        EqualizerEffect.setEnabled(isEqualizerEnabled());
        EqualizerEffect.setBandLevels(bandLevels);
        BassBoostEffect.setEnabled(isBassEnabled());
        // Float strengths become int parts per thousand by truncation, e.g. 0.5 gives 500.
        BassBoostEffect.setStrength((int) (getBassStrength() * 1000F));
        LoudnessEffect.setEnabled(isLoudnessEnabled());
        LoudnessEffect.setStrength((int) (getLoudnessStrength() * 1000F));
        ReverbEffect.setEnabled(isReverbEnabled());
        ReverbEffect.setPreset(getReverbPreset());
    }

    @Override
    public void reset() {
    }

    @Override
    public void apply() {
    }

    protected int[] getDefaultBandLevels() {
        return new int[10];
    }

    protected boolean isReverbEnabled() {
        return false;
    }

    protected int getReverbPreset() {
        return 0;
    }

    protected boolean isBassEnabled() {
        return false;
    }

    protected float getBassStrength() {
        return 0f;
    }

    protected boolean isLoudnessEnabled() {
        return false;
    }

    protected float getLoudnessStrength() {
        return 0F;
    }

    protected boolean isEqualizerEnabled() {
        return false;
    }

    protected int[] getBandLevels() {
        return new int[10];
    }
}
