/*
 * Bass preset with group index 5 that enables the equalizer with one of two ten-level tables,
 * picked by band mode, and leaves every other effect at PresetEffectGroup's off defaults.
 */
package app.equalizer2;

class BassPresetGroup extends PresetEffectGroup {

    @Override
    public int getGroupIndex() {
        return 5;
    }

    @Override
    protected int[] getBandLevels() {
        return new int[]{600, 1000, 800, 500, 600, 1200, 400, 500, 800, 1300};
    }

    @Override
    protected int[] getDefaultBandLevels() {
        return new int[]{0, 0, 0, 1200, 1200, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerEnabled() {
        return true;
    }
}
