/*
 * Asks the platform for all installed audio effect descriptors and reports whether any has the
 * given type UUID; a null array or a RuntimeException from the query counts as unsupported.
 */
package app.audio.effect;

import android.media.audiofx.AudioEffect;

import java.util.UUID;

/**
 * Tells whether the device offers an audio effect of a given type.
 */
public class EffectSupport {

    public static boolean isSupported(UUID type) {
        try {
            AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
            if (descriptors != null) {
                for (AudioEffect.Descriptor descriptor : descriptors) {
                    if (type.equals(descriptor.type)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
