/*
 * Normal preset with group index 0, also the factory's fallback, that enables only the equalizer
 * with one of two ten-level tables picked by band mode.
 */
package app.equalizer2;

class NormalPresetGroup extends PresetEffectGroup {

    @Override
    public int getGroupIndex() {
        return 0;
    }

    @Override
    protected int[] getBandLevels() {
        return new int[]{0, 800, 0, 700, 0, 300, 0, 600, 0, 0};
    }

    @Override
    protected int[] getDefaultBandLevels() {
        return new int[]{840, 723, 316, 590, 0, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerEnabled() {
        return true;
    }
}
