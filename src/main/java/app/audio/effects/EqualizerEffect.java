package app.audio.effects;

public interface EqualizerEffect {
    int[] FIVE_BAND_FREQUENCY = new int[]{60, 230, 910, 3600, 14000};//Hz
    int[] BAND_FREQUENCY = new int[]{31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};//Hz
    // current level of each band, shared by all implementations
    int[] bandLevels = new int[]{100, 100, 100, 100, 100, 100, 100, 100, 100, 100};

    void open(int audioSession);

    int getBandCount();

    void setBandLevel(int index, int value);

    void setBandLevels(int[] values);

    /** Returns the frequency of a band in Hz. */
    int getBandFrequency(int index);

    int getEffectType();

    void release();
}
