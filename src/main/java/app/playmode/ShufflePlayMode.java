/*
 * Plays a queue in a random permutation held in order, with position as the cursor into it and
 * anchor as the slot where it began. ensureOrder keeps the permutation while its length matches
 * the queue size and otherwise rebuilds it around the given index. next, peekNext and previous
 * move the cursor and return the queue index stored there. A cycle ends when the cursor would
 * return to anchor: peekNext reshuffles and goes on, while next with setting 2 reshuffles and
 * returns -1.
 */
package app.playmode;

import java.util.Random;

import util.ArrayUtils;

import app.player.PlaybackRouter;

public class ShufflePlayMode extends AudioEffect2 {
    private static final int[] EMPTY_ORDER = new int[0];
    private int anchor;
    private int[] order;
    private int position;

    private final Random random;

    public ShufflePlayMode(int count) {
        super(0, count);
        this.random = new Random();
        this.order = EMPTY_ORDER;
    }

    private void ensureOrder(int index, int size, boolean rebuild) {
        // With rebuild false and a matching length the index argument is ignored; only a cursor
        // past the end is reset to 0.
        if (!rebuild && ArrayUtils.length(this.order) == size) {
            if (this.position >= size) {
                this.position = 0;
                return;
            }
            return;
        }
        // An out-of-range index starts at slot 0, so an empty queue gives an empty order with
        // position and anchor 0.
        if (index < 0 || index >= size) {
            index = 0;
        }
        this.position = index;
        this.order = buildOrder(index, size);
        this.anchor = this.position;
    }

    private int[] buildOrder(int anchor, int count) {
        int[] order = new int[count];
        if (count == 0) {
            return order;
        }
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        // anchor 位置保持不动，只打乱其余下标
        for (int last = count - 1; count > 1; last = count - 1) {
            if (last != anchor) {
                int swapIndex = this.random.nextInt(count);
                if (swapIndex == anchor) {
                    swapIndex = this.random.nextInt(count);
                }
                if (swapIndex != anchor) {
                    swap(order, last, swapIndex);
                }
            }
            count--;
        }
        return order;
    }

    private void swap(int[] order, int position, int newIndex) {
        int temp = order[position];
        order[position] = order[newIndex];
        order[newIndex] = temp;
    }

    @Override
    public int current(int position, int count) {
        // Uses the router's queue index and size, not the arguments; an empty order gives -1.
        ensureOrder(PlaybackRouter.getInstance().getQueueIndex(), PlaybackRouter.getInstance().getQueueSize(), false);
        if (ArrayUtils.length(this.order) > 0) {
            return this.order[this.position];
        }
        return -1;
    }

    @Override
    public int next(int position, int count) {
        if (count == 0) {
            return position;
        }
        int repeat = getCount();
        // Setting 0 keeps the current track and only makes sure an order exists; settings other
        // than 0 and 2 advance through peekNext, which never stops.
        if (repeat == 0) {
            ensureOrder(position, count, false);
            return position;
        }
        if (repeat != 2) {
            return peekNext(position, count);
        }
        ensureOrder(position, count, false);
        int current = this.position;
        int nextPosition = current + 1;
        if (nextPosition >= count) {
            nextPosition = 0;
        }
        int nextIndex = this.order[nextPosition];
        int anchor = this.anchor;
        // The anchor value sits only in slot anchor, so meeting it means every slot was visited.
        // Example: order [0,2,1], anchor 0: next gives 2, then 1, then -1 with a new order built.
        if (nextIndex == anchor) {
            ensureOrder(anchor, count, true);
            return -1;
        }
        this.position = nextPosition;
        return nextIndex;
    }

    @Override
    public int peekNext(int position, int count) {
        if (count == 0) {
            return position;
        }
        ensureOrder(position, count, false);
        int current = this.position;
        int nextPosition = current + 1;
        if (nextPosition >= count) {
            nextPosition = 0;
        }
        int nextIndex = this.order[nextPosition];
        int anchor = this.anchor;
        if (nextIndex == anchor) {
            // After the rebuild the cursor is at anchor, so the returned index equals anchor and
            // the track that began the cycle begins the new one.
            ensureOrder(anchor, count, true);
        } else {
            this.position = nextPosition;
        }
        return this.order[this.position];
    }

    @Override
    public int previous(int position, int count) {
        if (count == 0) {
            return position;
        }
        ensureOrder(position, count, false);
        // Stepping back wraps from the first slot to the last and never checks anchor.
        int prev = this.position - 1;
        this.position = prev;
        if (prev < 0) {
            this.position = count - 1;
        }
        return this.order[this.position];
    }

    @Override
    public int[] getOrder() {
        ensureOrder(PlaybackRouter.getInstance().getQueueIndex(), PlaybackRouter.getInstance().getQueueSize(), false);
        return this.order;
    }

    @Override
    public void reset() {
        this.position = 0;
        this.order = EMPTY_ORDER;
    }
}
