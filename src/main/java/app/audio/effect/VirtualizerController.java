/*
 * Keeps one platform Virtualizer in static state and rebuilds it from an enabled flag, a session
 * id and a strength. Enabling, switching session and restart all go through setStrength.
 * setStrength stores the value and lets applyEffect create or release the effect, then sets the
 * strength on any live effect.
 */
package app.audio.effect;

import android.media.audiofx.Virtualizer;
import android.util.Log;

import util.Logger;

public class VirtualizerController {
    private static boolean enabled;
    private static int sessionId = -1;
    private static int strength;
    private static Virtualizer virtualizer;

    private static void applyEffect() {
        // A strength of 0 or less releases the effect instead of leaving it attached at zero.
        if (!enabled || sessionId == -1 || strength <= 0) {
            release();
            return;
        }
        try {
            if (virtualizer == null) {
                // Priority 1000 is passed along with the session the effect is bound to for its
                // lifetime.
                virtualizer = new Virtualizer(1000, sessionId);
            }
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            Logger.error("BVirtualizer", e);
            release();
        }
    }

    public static void release() {
        if (virtualizer != null) {
            try {
                virtualizer.setEnabled(false);
            } catch (Exception e) {
                Logger.error("BVirtualizer", e);
            }
            try {
                virtualizer.release();
            } catch (Exception e2) {
                Logger.error("BVirtualizer", e2);
            }
            virtualizer = null;
        }
    }

    public static void restart() {
        release();
        setStrength(strength);
    }

    public static void setEnabled(boolean isEnabled) {
        if (Logger.debug) {
            Log.e("BVirtualizer", "setEnable:" + isEnabled);
        }
        if (enabled != isEnabled) {
            enabled = isEnabled;
            setStrength(strength);
        }
    }

    public static void setSessionId(int sessionId2) {
        // The virtualizer stays bound to the session it was built on, so a new id needs a fresh
        // one.
        if (sessionId != sessionId2) {
            release();
        }
        sessionId = sessionId2;
        setStrength(strength);
    }

    public static void setStrength(int strengthValue) {
        strength = strengthValue;
        applyEffect();
        if (virtualizer != null) {
            try {
                // The cast keeps only the low 16 bits, so 70000 arrives as 4464.
                virtualizer.setStrength((short) strengthValue);
            } catch (Exception e) {
                Logger.error("BVirtualizer", e);
            }
        }
    }
}
