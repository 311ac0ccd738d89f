/*
 * Keeps one platform PresetReverb in static state and picks its preset by index into a fixed
 * table. Changes to the enabled flag, the session id or the index all end in setPreset. setPreset
 * stores the index and lets applyEffect create or release the effect, then applies the preset. An
 * index of 0 or below releases the effect rather than selecting PRESET_NONE.
 */
package app.audio.effect;

import android.media.audiofx.PresetReverb;
import android.util.Log;

import util.Logger;

public class PresetReverbController {
    private static boolean enabled;
    /**
     * Index 0 is PRESET_NONE but never reaches the effect, since applyEffect releases for it; only
     * indexes 1 to 6 are applied.
     */
    private static final short[] presets = {PresetReverb.PRESET_NONE, PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_MEDIUMROOM, PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL, PresetReverb.PRESET_PLATE};
    private static PresetReverb reverb;
    private static int sessionId = -1;
    private static int presetIndex;

    private static void applyEffect() {
        if (Logger.debug) {
            Log.e("BPresetReverb", "checkPresetReverb enable:" + enabled + " sessionId:" + sessionId + " reverbValue:" + presetIndex);
        }
        if (!enabled || sessionId == -1 || presetIndex <= 0) {
            release();
            return;
        }
        try {
            if (reverb == null) {
                reverb = new PresetReverb(1000, sessionId);
            }
            reverb.setEnabled(true);
        } catch (Exception e) {
            Logger.error("BPresetReverb", e);
            release();
        }
    }

    public static void release() {
        if (Logger.debug) {
            Log.e("BPresetReverb", "release");
        }
        if (reverb != null) {
            try {
                reverb.setEnabled(false);
            } catch (Exception e) {
                Logger.error("BPresetReverb", e);
            }
            try {
                reverb.release();
            } catch (Exception e2) {
                Logger.error("BPresetReverb", e2);
            }
            reverb = null;
        }
    }

    public static void restart() {
        release();
        setPreset(presetIndex);
    }

    public static void setEnabled(boolean isEnabled) {
        if (enabled != isEnabled) {
            enabled = isEnabled;
            setPreset(presetIndex);
        }
    }

    public static void setPreset(int preset) {
        presetIndex = preset;
        applyEffect();
        if (reverb != null) {
            try {
                // An index of 7 or more throws ArrayIndexOutOfBoundsException here; it is caught
                // and logged, and the effect stays enabled.
                reverb.setPreset(presets[preset]);
            } catch (Exception e) {
                Logger.error("BPresetReverb", e);
            }
        }
    }

    public static void setSessionId(int sessionId2) {
        // Only a changed id does anything, so passing the same id again does not re-apply the
        // preset.
        if (sessionId != sessionId2) {
            release();
            sessionId = sessionId2;
            setPreset(presetIndex);
        }
    }

}
