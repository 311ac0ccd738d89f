package app.audio.effects;

import android.media.audiofx.DynamicsProcessing;

/** Factory class for making the #DynamicsProcessing objects. */
public final class DynamicsFactory {


    /**
     * Creates a new instance of {@link DynamicsProcessing}
     *
     * @param priority Priority for the DynamicsProcessing effect relative to other
     *                 DynamicsProcessingeffect implementations.
     * @param audioSession The audio session ID
     * @param config The configuration parameters.
     */
    public static DynamicsProcessing createProcessing(int priority, int audioSession, DynamicsProcessing.Config config) {
        // Higher priority wins control of the session when several effects share it; creation can
        // throw if the session is invalid or the platform rejects the config.
        return new DynamicsProcessing(priority, audioSession, config);
    }
}
