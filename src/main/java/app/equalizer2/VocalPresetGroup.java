/*
 * Vocal preset with group index 4 that enables only the equalizer, with one of two ten-level
 * tables chosen by band mode in attach.
 */
package app.equalizer2;

class VocalPresetGroup extends PresetEffectGroup {

    @Override
    public int getGroupIndex() {
        return 4;
    }

    @Override
    protected int[] getBandLevels() {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 1500, 1200, 1200};
    }

    @Override
    protected int[] getDefaultBandLevels() {
        return new int[]{-200, 0, 800, 900, 400, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerEnabled() {
        return true;
    }
}
