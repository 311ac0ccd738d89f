/*
 * Base type for the equalizer groups, with a factory that maps a stored group index and an on/off
 * flag to a concrete group. Each subclass reports an index, and that index drives isDisabled,
 * equality and hashing. attach, reset and apply push a group's values to the audio effects, while
 * detach is an optional cleanup hook that does nothing by default.
 */
package app.equalizer2;

import android.util.Log;

import androidx.annotation.Nullable;

import util.Logger;

import effect.EffectModules;

public abstract class EffectGroup {
    public static EffectGroup createGroup(int groupIndex, boolean groupEnable) {
        if (Logger.debug) {
            Log.e("BaseEffectGroup", "groupIndex:" + groupIndex + " groupEnable:" + groupEnable);
        }
        // When groups are switched off the index is ignored, so any index gives the disabled
        // group.
        if (!groupEnable) {
            return new DisabledEffectGroup();
        }
        if (1 == groupIndex) {
            return new AnimatedEffectGroup();
        } else if (2 == groupIndex) {
            return new ClassicPresetGroup();
        } else if (3 == groupIndex) {
            return new TreblePresetGroup();
        } else if (4 == groupIndex) {
            return new VocalPresetGroup();
        } else if (5 == groupIndex) {
            return new BassPresetGroup();
        } else {
            // Index 0 and any value outside 1 to 5, including -1, fall back to the normal preset.
            return new NormalPresetGroup();
        }
    }

    abstract public int getGroupIndex();

    abstract public void attach(EffectModules effectModules);

    abstract public void reset();

    abstract public void apply();

    public void detach() {
    }

    public boolean isDisabled() {
        return getGroupIndex() == -1;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EffectGroup that = (EffectGroup) obj;
        // Two groups are equal only when they share both class and index, and hashCode returns
        // that same index, so it agrees with equals.
        return getGroupIndex() == that.getGroupIndex();
    }

    @Override
    public int hashCode() {
        return getGroupIndex();
    }
}
