/*
 * Classic preset with group index 2 that enables only the equalizer, using the first table in band
 * mode 1 and the second in any other mode.
 */
package app.equalizer2;

class ClassicPresetGroup extends PresetEffectGroup {
    @Override
    public int getGroupIndex() {
        return 2;
    }

    @Override
    protected int[] getBandLevels() {
        return new int[]{600, 600, 600, 1000, 600, 600, -300, -300, -300, -300};
    }

    @Override
    protected int[] getDefaultBandLevels() {
        return new int[]{1500, 1088, 743, -1122, -1122, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerEnabled() {
        return true;
    }
}
