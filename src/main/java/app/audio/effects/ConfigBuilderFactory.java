package app.audio.effects;

import android.media.audiofx.DynamicsProcessing;

/** Factory class for making the #Config Builder objects. */
public final class ConfigBuilderFactory {


    /**
     * @param variant {@link DynamicsProcessing#VARIANT_FAVOR_FREQUENCY_RESOLUTION} or {@link
     *                DynamicsProcessing#VARIANT_FAVOR_TIME_RESOLUTION}, or the specific variant to use.
     * @param channelCount Number of channels being processed.
     */
    public static DynamicsProcessing.Config.Builder createConfigBuilder(int variant, int channelCount,
                                                                        boolean preEqInUse,
                                                                        int preEqBandCount,
                                                                        boolean mbcInUse,
                                                                        int mbcBandCount,
                                                                        boolean postEqInUse,
                                                                        int postEqBandCount,
                                                                        boolean limiterInUse) {

        // The in-use flags and band counts are fixed by the built Config; stages not marked in use
        // here cannot be enabled on the created effect afterwards.
        return new DynamicsProcessing.Config.Builder(variant,
                channelCount,
                preEqInUse,
                preEqBandCount,
                mbcInUse,
                mbcBandCount,
                postEqInUse,
                postEqBandCount,
                limiterInUse);
    }
}
