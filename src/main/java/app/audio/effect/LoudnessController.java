/*
 * Keeps one platform LoudnessEnhancer in static state, attached while the controller is enabled
 * and has a session id. setEnabled, setSessionId and restart all go through setGain. setGain
 * stores the gain and lets applyEffect create or release the effect, then sets the target gain on
 * a live effect. applyEffect never looks at the gain, so a gain of zero still keeps the effect
 * attached.
 */
package app.audio.effect;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

import util.Logger;

public class LoudnessController {
    /**
     * Computed once at class load; no method in this class reads it.
     */
    public static final boolean supported;
    private static boolean enabled;
    private static int gain;
    private static LoudnessEnhancer loudnessEnhancer;
    private static int sessionId;

    static {
        sessionId = -1;
        supported = EffectSupport.isSupported(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);
    }

    private static void applyEffect() {
        if (!enabled || sessionId == -1) {
            release();
            return;
        }
        try {
            if (loudnessEnhancer == null) {
                // The enhancer is bound to the session when constructed, so setSessionId releases
                // it whenever the id changes.
                loudnessEnhancer = new LoudnessEnhancer(sessionId);
            }
            loudnessEnhancer.setEnabled(true);
        } catch (Exception e) {
            // A failed create or enable is logged and released, which leaves the field null so the
            // next call tries again.
            Logger.error("BLoudnessEnhancer", e);
            release();
        }
    }

    public static void release() {
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.setEnabled(false);
            } catch (Exception e) {
                Logger.error("BLoudnessEnhancer", e);
            }
            try {
                loudnessEnhancer.release();
            } catch (Exception e2) {
                Logger.error("BLoudnessEnhancer", e2);
            }
            loudnessEnhancer = null;
        }
    }

    public static void restart() {
        release();
        setGain(gain);
    }

    public static void setEnabled(boolean isEnabled) {
        if (enabled != isEnabled) {
            enabled = isEnabled;
            setGain(gain);
        }
    }

    public static void setGain(int gainValue) {
        if (Logger.debug) {
            Log.i("BLoudnessEnhancer", "setLoudnessEnhancerValue:" + gainValue);
        }
        gain = gainValue;
        applyEffect();
        if (loudnessEnhancer != null) {
            try {
                if (Logger.debug) {
                    Log.i("BLoudnessEnhancer", "setTargetGain:" + gainValue);
                }
                // The platform takes this gain in millibels, so 600 asks for +6 dB.
                loudnessEnhancer.setTargetGain(gainValue);
            } catch (Exception e) {
                Logger.error("BLoudnessEnhancer", e);
                if (Logger.debug) {
                    Log.e("BLoudnessEnhancer", "setTargetGain error");
                }
            }
        }
    }

    public static void setSessionId(int id) {
        if (sessionId != id) {
            release();
        }
        sessionId = id;
        setGain(gain);
    }
}
