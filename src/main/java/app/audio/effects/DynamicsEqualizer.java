/*
 * Drives a ten-band equalizer through Android's DynamicsProcessing pre-EQ stage and keeps levels
 * in the bandLevels array shared through EqualizerEffect. open must run first: it builds a local
 * Eq, fills each band's cutoff and gain from bandLevels, wraps the Eq in a Config and creates the
 * engine on the audio session. Both band setters store the level first and reach the engine only
 * when processor and equalizer both exist. release frees the engine and clears both fields, so a
 * later open rebuilds it. Levels are hundredths of a decibel: 250 becomes a 2.5 dB gain.
 */
package app.audio.effects;

import android.annotation.SuppressLint;
import android.media.audiofx.DynamicsProcessing;
import android.util.Log;

import java.util.Arrays;

import util.Logger;

@SuppressLint("NewApi")
public class DynamicsEqualizer implements EqualizerEffect {
    private DynamicsProcessing processor;
    /**
     * Local pre-EQ whose bands are edited and then pushed to processor; null before open and after
     * release.
     */
    private DynamicsProcessing.Eq equalizer;
    /**
     * Static, so one monitor is shared by every instance; only setBandLevels synchronizes on it.
     */
    private static final byte[] lock = new byte[0];

    @Override
    public void open(int audioSession) {
        try {
            // The engine is built only once, so a later open with another session id keeps the
            // engine on the first session until release.
            if (processor == null) {
                int priority = 1000;
                int channelCount = 1;
                int bandCount = BAND_FREQUENCY.length;
                boolean preEqInUse = true;
                boolean preEqEnabled = true;
                int preEqBandCount = bandCount;
                boolean mbcInUse = true;
                int mbcBandCount = bandCount;
                boolean postEqInUse = true;
                int postEqBandCount = bandCount;
                boolean limiterInUse = true;
                int variant = DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION;

                EqSetupStepOne.run();
                this.equalizer = EqFactory.createEq(preEqInUse, preEqEnabled, preEqBandCount);
                this.equalizer.setEnabled(true);
                for (int i = 0; i < 10; i++) {
                    DynamicsProcessing.EqBand eqBand = this.equalizer.getBand(i);
                    if (eqBand != null) {
                        eqBand.setEnabled(true);
                        eqBand.setCutoffFrequency(getBandFrequency(i));
                        // The initial gain is the stored level plus 0.001 dB: the default level
                        // 100 gives 1.001 dB, while setBandLevel gives 1.0 dB for the same level.
                        eqBand.setGain(((float) getBandLevel(i)) / 100f + 0.001f);
                    }
                }
                EqSetupStepTwo.run();
                // The Config gets the prepared Eq on every channel, so the engine starts with the
                // stored levels rather than flat bands.
                DynamicsProcessing.Config config = ConfigBuilderFactory.createConfigBuilder(variant,
                        channelCount,
                        preEqInUse,
                        preEqBandCount,
                        mbcInUse,
                        mbcBandCount,
                        postEqInUse,
                        postEqBandCount,
                        limiterInUse
                ).setPreEqAllChannelsTo(this.equalizer).build();

                EqSetupStepThree.run();
                // Creating the engine attaches it to audioSession; if this throws, the exception
                // is logged below and processor stays null, so the band setters then only record
                // levels.
                processor = DynamicsFactory.createProcessing(priority, audioSession, config);
                processor.setEnabled(true);

                processor.setPreEqAllChannelsTo(this.equalizer);
            }
            if (!processor.getEnabled()) {
                processor.setEnabled(true);
            }
        } catch (Exception e) {
            Logger.logException("DynamicsProcessingImpl", e);
        }
    }

    @Override
    public int getBandCount() {
        return 10;
    }

    @Override
    public void setBandLevel(int index, int value) {
        // Stored before the null checks so the level is kept without an engine; an index outside 0
        // to 9 throws here, before any engine call.
        bandLevels[index] = value;
        if (this.processor != null && this.equalizer != null) {
            try {
                DynamicsProcessing.EqBand eqBand = this.equalizer.getBand(index);
                if (eqBand != null) {
                    eqBand.setEnabled(true);
                    eqBand.setCutoffFrequency(getBandFrequency(index));
                    eqBand.setGain(((float) value) / 100f);
                    if (Logger.debug) {
                        Log.e("DynamicsProcessingImpl", "setBandValue index:" + index + " value:" + value);
                    }
                    // Editing the local band alone leaves the engine unchanged; this call applies
                    // the band to every channel.
                    processor.setPreEqBandAllChannelsTo(index, eqBand);
                }

            } catch (Exception e) {
                Logger.logException("DynamicsProcessingImpl", e);
            }
        }
    }

    @Override
    public void setBandLevels(int[] values) {
        // The identity check skips the copy when the caller passes the shared array itself; values
        // must hold at least ten entries or arraycopy throws before anything else runs.
        if (values != bandLevels) System.arraycopy(values, 0, bandLevels, 0, 10);
        if (this.processor != null && this.equalizer != null) {
            synchronized (lock) {

                if (Logger.debug) {
                    Log.e("DynamicsProcessingImpl", "setBandValues values:" + Arrays.toString(values));
                }
                try {
                    for (int i = 0; i < 10; i++) {
                        DynamicsProcessing.EqBand eqBand = this.equalizer.getBand(i);
                        if (eqBand != null) {
                            eqBand.setEnabled(true);
                            eqBand.setCutoffFrequency(getBandFrequency(i));
                            eqBand.setGain(((float) values[i]) / 100f);
                            processor.setPreEqBandAllChannelsTo(i, eqBand);
                        }

                    }

                    if (!processor.getEnabled()) processor.setEnabled(true);
                } catch (Exception e) {
                    Logger.logException("DynamicsProcessingImpl", e);
                }
            }
        }
    }

    @Override
    public int getBandFrequency(int index) {
        // The modulo keeps any non-negative index in range: 12 maps to 2, giving 125 Hz.
        return BAND_FREQUENCY[index % 10];
    }

    @Override
    public int getEffectType() {
        return 1;
    }

    public int getBandLevel(int index) {
        return bandLevels[index];
    }

    @Override
    public void release() {
        if (processor != null) {
            try {
                processor.setEnabled(false);
                if (Logger.debug) {
                    Log.e("DynamicsProcessingImpl", "setEnable: false");
                }
            } catch (Exception e) {
                Logger.logException("DynamicsProcessingImpl", e);
            }
            try {
                processor.release();
                if (Logger.debug) {
                    Log.e("DynamicsProcessingImpl", "release succeed");
                }
            } catch (Exception e) {
                Logger.logException("DynamicsProcessingImpl", e);
            } finally {
                // Cleared in finally even when release throws, so the next open builds a fresh
                // engine and the setters stop touching the old one.
                processor = null;
                equalizer = null;
            }
        }
    }
}
