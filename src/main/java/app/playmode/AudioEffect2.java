/*
 * Base for play-order strategies: subclasses turn a current position and queue size into the
 * current, next, peeked-next and previous positions. The mode value picks the subclass through
 * create, and count is a setting read through getCount, separate from each method's count
 * parameter. Two instances are equal when class, mode and count all match.
 */
package app.playmode;

public abstract class AudioEffect2 {
    private int count;
    private int mode;

    public abstract int current(int position, int count);

    public abstract int next(int position, int count);

    public abstract int peekNext(int position, int count);

    public abstract int previous(int position, int count);

    AudioEffect2(int mode, int count) {
        this.mode = mode;
        this.count = count;
    }

    // mode 为 0 时随机播放，否则顺序播放
    public static AudioEffect2 create(int mode, int count) {
        if (mode == 0) {
            return new ShufflePlayMode(count);
        }
        return new SequentialPlayMode(count);
    }

    public int[] getOrder() {
        // Sequential order keeps no permutation, so the default is null; ShufflePlayMode overrides
        // it.
        return null;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isShuffle() {
        return this.mode == 0;
    }

    public void reset() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AudioEffect2 audioEffect = (AudioEffect2) obj;
        return this.mode == audioEffect.mode && this.count == audioEffect.count;
    }
}
