/*
 * Warmth preset named "HighWarm": it stores the given value as strength and calls adjust on
 * channel with 0.1 before the base applyWarmth.
 */
package ui.warm;

import android.content.Context;

public class HighWarmSetting extends WarmSetting {
    public HighWarmSetting(Context context, int selectedAlphaColor) {
        super(context);
        this.strength = selectedAlphaColor;
    }

    @Override
    public String getName() {
        return "HighWarm";
    }

    @Override
    public void applyWarmth() {
        adjust(channel, 0.1f);
        super.applyWarmth();
    }

}
