package effect;

import app.audio.effect.VirtualizerController;

/**
 * The effect beside equalizer, bass, loudness and reverb: the virtualizer, whose work is
 * VirtualizerController's.
 */
public class ExtraEffect {

    public static void reset() {
        VirtualizerController.release();
    }

    public static void apply() {
        VirtualizerController.restart();
    }
}
