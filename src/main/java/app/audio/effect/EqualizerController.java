/*
 * Drives a shared EqualizerEffect, built at class load from the global session id, and opens it on
 * the current session only while the controller is enabled and a session is set. Enabling,
 * switching session and reset all re-send the stored EqualizerEffect.bandLevels through
 * setBandLevels. setBandLevels checks the array, calls applyState to open or release the effect,
 * then writes the levels. Two helpers convert between a 0..1 progress value and a level from -1500
 * to 1500.
 */
package app.audio.effect;

import android.util.Log;

import app.audio.effects.EqualizerEffect;
import app.audio.effects.EqualizerFactory;
import util.Logger;

public class EqualizerController {

    private static EqualizerEffect equalizer;
    private static boolean enabled;
    private static int sessionId;

    static {
        sessionId = -1;
        equalizer = EqualizerFactory.create(AudioSessions.getGlobalSessionId());
    }

    private static void applyState() {
        if (Logger.debug) {
            Log.e("BEqualizer", "checkEqualizer sEnable:" + enabled + " sSessionId:" + sessionId);
        }
        if (enabled && sessionId != -1) {
            equalizer.open(sessionId);
        } else {
            release();
        }
    }

    /**
     * Above 1000 the label keeps one truncated decimal: 60 gives 60HZ; 1500 gives 1500 % 1000 /
     * 100 = 5 and so 1.5KHZ; 2000 gives part 0 and so 2KHZ.
     */
    public static String getBandLabel(int idx) {
        int freq = equalizer.getBandFrequency(idx);
        if (freq < 1000) {
            return freq + "HZ";
        }
        int part = freq % 1000 / 100;
        if (part != 0) {
            return (freq / 1000) + "." + part + "KHZ";
        }
        return (freq / 1000) + "KHZ";
    }

    public static int getBandCount() {
        return equalizer.getBandCount();
    }

    public static int getPresetCount() {
        return equalizer.getEffectType();
    }

    /**
     * 0 maps to -1500, 0.5 to 0, and 0.75 to (1.5 - 1) * 1500 = 750; the cast truncates toward
     * zero.
     */
    public static int progressToLevel(float progress) {
        return (int) (((progress * 2.0f) - 1.0f) * 1500.0f);
    }

    public static void release() {
        if (Logger.debug) {
            Log.e("BEqualizer", "release:");
        }
        equalizer.release();
    }

    public static void reset() {
        // Releasing first means the stored levels below are applied to a freshly opened effect.
        release();
        setBandLevels(EqualizerEffect.bandLevels);
    }

    public static void setBandLevel(int band, int level) {
        applyState();
        equalizer.setBandLevel(band, level);
    }

    public static void setBandLevels(int[] levels) {
        // Only an array of exactly ten levels is accepted; anything else returns before
        // applyState, leaving the effect as it was.
        if (levels == null || levels.length != 10) {
            if (Logger.debug) {
                Log.e("BEqualizer", "setBandValues error");
                return;
            }
            return;
        }
        applyState();
        equalizer.setBandLevels(levels);
    }

    public static void setEnabled(boolean isEnabled) {
        if (Logger.debug) {
            Log.e("BEqualizer", "setEnable:" + isEnabled);
        }
        if (enabled != isEnabled) {
            enabled = isEnabled;
            setBandLevels(EqualizerEffect.bandLevels);
        }
    }

    public static void setSessionId(int id) {
        if (Logger.debug) {
            Log.e("BEqualizer", "setSessionId:" + id);
        }
        // A different id drops the effect opened on the old session, and the levels sent next
        // reopen it on the new one.
        if (sessionId != id) {
            release();
        }
        sessionId = id;
        setBandLevels(EqualizerEffect.bandLevels);
    }

    /**
     * Inverse of progressToLevel: 750 gives 2250 / 2 / 1500 = 0.75.
     */
    public static float levelToProgress(int level) {
        return (level + 1500) / 2.0f / 1500.0f;
    }
}
