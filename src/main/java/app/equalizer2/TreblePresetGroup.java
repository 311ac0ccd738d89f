/*
 * Treble preset with group index 3 that keeps the equalizer off with zero bands and enables
 * loudness at 0.9 strength.
 */
package app.equalizer2;

class TreblePresetGroup extends PresetEffectGroup {
    @Override
    public int getGroupIndex() {
        return 3;
    }


    @Override
    protected float getLoudnessStrength() {
        return 0.9F;
    }

    @Override
    protected boolean isLoudnessEnabled() {
        return true;
    }
}
