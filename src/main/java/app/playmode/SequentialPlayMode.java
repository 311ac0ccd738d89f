/*
 * Plays the queue in stored order; the inherited getCount value sets what next does at each step.
 */
package app.playmode;

public class SequentialPlayMode extends AudioEffect2 {
    public SequentialPlayMode(int count) {
        super(1, count);
    }

    @Override
    public int current(int position, int count) {
        return position;
    }

    @Override
    public int next(int position, int count) {
        // Setting 0 stays put, 1 wraps (size 5: 4 → 0), and any other value returns -1 after the
        // last item (size 5: 4 → -1).
        int repeat = getCount();
        if (repeat != 0) {
            if (repeat == 1) {
                return (position + 1) % count;
            }
            return position + 1 < count ? position + 1 : -1;
        }
        return position;
    }

    @Override
    public int peekNext(int position, int count) {
        // Always wraps whatever the setting; a queue size of 0 makes % throw ArithmeticException.
        return (position + 1) % count;
    }

    @Override
    public int previous(int position, int count) {
        // Java's % keeps the dividend's sign, so count is added first to wrap position 0 to count - 1.
        return (position - 1 + count) % count;
    }
}
