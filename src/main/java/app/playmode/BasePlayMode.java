package app.playmode;

/**
 * Base for the play modes. Mode 0 means shuffle, and count selects the repeat behaviour each
 * subclass reads through getCount().
 */
public abstract class BasePlayMode {
    private int count;
    private int mode;

    public abstract int current(int position, int count);

    public abstract int next(int position, int count);

    public abstract int peekNext(int position, int count);

    public abstract int previous(int position, int count);

    BasePlayMode(int mode, int count) {
        this.mode = mode;
        this.count = count;
    }

    // mode 为 0 时随机播放，否则顺序播放
    public static BasePlayMode create(int mode, int count) {
        if (mode == 0) {
            return new ShufflePlayMode(count);
        }
        return new SequentialPlayMode(count);
    }

    /**
     * Null here. ShufflePlayMode overrides this with its shuffled order.
     */
    public int[] getOrder() {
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
        BasePlayMode other = (BasePlayMode) obj;
        // The order and position kept by ShufflePlayMode are not compared, so two shuffles with
        // different orders are equal.
        return this.mode == other.mode && this.count == other.count;
    }
}
