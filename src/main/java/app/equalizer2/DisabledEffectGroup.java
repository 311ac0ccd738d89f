/*
 * Applies the user's own stored settings instead of a preset when effect groups are switched off.
 * attach pushes the bands of the EffectModules equalizer preset, plus the EffectSettings
 * strengths, reverb preset and enable flag, to the effects. apply reapplies each effect only while
 * EffectSettings reports effects as enabled, and reset resets all five effect types.
 */
package app.equalizer2;

import android.util.Log;

import util.Logger;

import effect.BassBoostEffect;
import effect.EffectModules;
import effect.EffectSettings;
import effect.EqualizerEffect;
import effect.ExtraEffect;
import effect.LoudnessEffect;
import effect.ReverbEffect;

class DisabledEffectGroup extends EffectGroup {

    @Override
    public int getGroupIndex() {
        // -1 is the value EffectGroup.isDisabled checks for, so this group reports itself as
        // disabled.
        return -1;
    }

    @Override
    public void reset() {
        EqualizerEffect.reset();
        LoudnessEffect.reset();
        BassBoostEffect.reset();
        ReverbEffect.reset();
        ExtraEffect.reset();
    }

    @Override
    public void apply() {
        boolean effectEnabled = EffectSettings.isEnabled();
        if (effectEnabled) {
            EqualizerEffect.apply();
        }
        if (effectEnabled) {
            BassBoostEffect.apply();
        }
        if (effectEnabled) {
            LoudnessEffect.apply();
        }
        if (effectEnabled) {
            ReverbEffect.apply();
        }
        if (effectEnabled) {
            ExtraEffect.apply();
        }
    }

    @Override
    public void attach(EffectModules effectModules) {
        if (Logger.debug) {
            Log.e(getClass().getName(), "attach111:");
        }
        EqualizerEffect.setBandLevels(effectModules.getEqualizerPreset().getBands());
        // Strengths are stored as fractions and turned into int parts per thousand by truncation,
        // e.g. 0.5 becomes 500.
        BassBoostEffect.setStrength((int) (EffectSettings.getBassStrength() * 1000F));
        LoudnessEffect.setStrength((int) (EffectSettings.getLoudnessStrength() * 1000F));
        ReverbEffect.setPreset(EffectSettings.getReverbPreset());
        boolean effectEnabled = EffectSettings.isEnabled();
        // ExtraEffect gets no values or enable flag here, although reset and apply both include
        // it.
        EqualizerEffect.setEnabled(effectEnabled);
        BassBoostEffect.setEnabled(effectEnabled);
        LoudnessEffect.setEnabled(effectEnabled);
        ReverbEffect.setEnabled(effectEnabled);
    }
}
