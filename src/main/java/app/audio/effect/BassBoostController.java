/*
 * Keeps one platform BassBoost effect in static state and rebuilds it from three inputs: an
 * enabled flag, the audio session id and a strength. setEnabled, setSessionId and restart all end
 * in setStrength. setStrength stores the value and lets applyEffect create or release the effect.
 * It then pushes the strength to the effect if one is live.
 */
package app.audio.effect;

import android.media.audiofx.BassBoost;
import android.util.Log;

import util.Logger;

public class BassBoostController {
    private static BassBoost bassBoost;
    private static boolean enabled;
    /**
     * -1 means no session; while it holds, applyEffect releases instead of attaching.
     */
    private static int sessionId = -1;
    private static int strength;

    private static void applyEffect() {
        if (!enabled || sessionId == -1 || strength <= 0) {
            release();
            return;
        }
        try {
            if (bassBoost == null) {
                // The effect is bound to this session id when it is built, so setSessionId must
                // release it before a different id can take effect.
                bassBoost = new BassBoost(1000, sessionId);
            }
            bassBoost.setEnabled(true);
        } catch (Exception e) {
            Logger.error("BBassBoost", e);
            release();
        }
    }

    public static void release() {
        if (Logger.debug) {
            Log.e("BBassBoost", "release:");
        }
        if (bassBoost != null) {
            // Disable and release sit in separate try blocks so a failed disable still frees the
            // effect, and the field is nulled either way.
            try {
                bassBoost.setEnabled(false);
            } catch (Exception e) {
                Logger.error("BBassBoost", e);
            }
            try {
                bassBoost.release();
            } catch (Exception e2) {
                Logger.error("BBassBoost", e2);
            }
            bassBoost = null;
        }
    }

    public static void restart() {
        release();
        setStrength(strength);
    }

    public static void setStrength(int value) {
        strength = value;
        applyEffect();
        if (bassBoost != null) {
            try {
                // The cast keeps only the low 16 bits, so 70000 arrives as 70000 - 65536 = 4464.
                bassBoost.setStrength((short) value);
            } catch (Exception e) {
                Logger.error("BBassBoost", e);
            }
        }
    }

    public static void setEnabled(boolean enable) {
        if (Logger.debug) {
            Log.e("BBassBoost", "setEnable:" + enable);
        }
        if (enabled != enable) {
            enabled = enable;
            setStrength(strength);
        }
    }

    public static void setSessionId(int id) {
        if (sessionId != id) {
            release();
        }
        sessionId = id;
        setStrength(strength);
    }
}
