/*
 * Warmth preset named "NormalWarm": it stores the given value as strength and calls adjust on
 * channel with 0.6 before the base applyWarmth.
 */
package ui.warm;

import android.content.Context;

public class NormalWarmSetting extends WarmSetting {
    public NormalWarmSetting(Context context, int selectedAlphaColor) {
        super(context);
        this.strength = selectedAlphaColor;
    }

    @Override
    public String getName() {
        return "NormalWarm";
    }

    @Override
    public void applyWarmth() {
        adjust(channel, 0.6f);
        super.applyWarmth();
    }

}
