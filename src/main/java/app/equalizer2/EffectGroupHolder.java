/*
 * Wraps one effect group reference, which is set through the constructor.
 */
package app.equalizer2;

public class EffectGroupHolder {
    private EffectGroup group;

    public EffectGroupHolder(EffectGroup group) {
        this.group = group;
    }
}
