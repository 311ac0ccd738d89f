/*
 * Five-band equalizer built on android.media.audiofx.Equalizer. open creates the effect on the
 * session once and enables it. The setters write the shared bandLevels array and pass levels on as
 * millibels, so level 100 becomes 100 mB, which is 1 dB, the same scale DynamicsEqualizer uses.
 * release disables and frees the effect.
 */
package app.audio.effects;

import android.media.audiofx.Equalizer;
import android.util.Log;

import java.util.Arrays;

import util.Logger;

public class LegacyEqualizer implements EqualizerEffect {
    private Equalizer equalizer;

    @Override
    public void open(int audioSession) {
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(1000, audioSession);
            }
            if (!equalizer.getEnabled()) {
                equalizer.setEnabled(true);
            }
        } catch (Exception e) {
            Logger.logException("BEqualizer", e);
            // On failure the half-built effect is released and cleared, so the setters then only
            // record levels.
            release();
        }
    }

    @Override
    public int getBandCount() {
        return 5;
    }

    @Override
    public void setBandLevel(int index, int value) {
        if (Logger.debug) {
            Log.e("EqualizerImpl", "setBandValue index:" + index + " value:" + value);
        }
        bandLevels[index] = value;
        if (equalizer != null) {
            try {
                // Both casts keep only the low 16 bits, so the index and the level must fit a
                // short.
                equalizer.setBandLevel((short) index, (short) getBandLevel(index));
            } catch (Exception e) {
                Logger.logException("BEqualizer", e);
            }
        }
    }

    @Override
    public void setBandLevels(int[] values) {
        // Ten entries are copied into the shared array, but only the first five are sent to the
        // effect.
        if (values != bandLevels) System.arraycopy(values, 0, bandLevels, 0, 10);
        if (equalizer != null) {
            try {
                if (Logger.debug) {
                    Log.e("EqualizerImpl", "setBandValue values:" + Arrays.toString(values));
                }
                for (int i = 0; i < 5; i++) {
                    equalizer.setBandLevel((short) i, (short) getBandLevel(i));
                }
                if (!equalizer.getEnabled()) {
                    equalizer.setEnabled(true);
                }
                if (Logger.debug) {
                    Log.e(getClass().getName(), "hasControl:" + equalizer.hasControl());
                }
            } catch (Exception e) {
                Logger.logException("BEqualizer", e);
            }
        }
    }

    @Override
    public int getBandFrequency(int index) {
        // Wraps the index over the five entries: 7 maps to 2, giving 910 Hz.
        return FIVE_BAND_FREQUENCY[index % FIVE_BAND_FREQUENCY.length];
    }

    @Override
    public int getEffectType() {
        return 0;
    }

    public int getBandLevel(int index) {
        return bandLevels[index];
    }

    @Override
    public void release() {
        if (equalizer != null) {
            try {
                equalizer.setEnabled(false);
            } catch (Exception e) {
                Logger.logException("BEqualizer", e);
            }
            try {
                equalizer.release();
            } catch (Exception e) {
                Logger.logException("BEqualizer", e);
            }
            // Reached after both attempts, because each failure is caught, so the effect is always
            // dropped.
            equalizer = null;
        }
    }
}
