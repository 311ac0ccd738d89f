/*
 * Pairs a boolean with an int mode. isModeNone and isModeOne test the mode for 0 and 1, so any
 * other value makes both false. isShuffled and isPlaying both return the boolean.
 */
package app.state3;

public class ModeState {
    private boolean shuffled;
    private int mode;

    private ModeState(boolean shuffle, int loopMode) {
        this.shuffled = shuffle;
        this.mode = loopMode;
    }

    public static ModeState create(boolean shuffle, int loopMode) {
        return new ModeState(shuffle, loopMode);
    }

    public boolean isModeNone() {
        return this.mode == 0;
    }

    public boolean isShuffled() {
        return this.shuffled;
    }

    public boolean isModeOne() {
        return this.mode == 1;
    }

    /** The playback controllers post the playing flag as the first value. */
    public boolean isPlaying() {
        return isShuffled();
    }
}
