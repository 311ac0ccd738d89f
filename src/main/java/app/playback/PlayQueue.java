/*
 * Holds an ordered list, a cursor index and an AudioEffect2 mode that computes the next and
 * previous indexes. Cursor moves go through moveTo, which rejects out-of-range indexes and reports
 * a data change by comparing the current item by reference before and after. Replacing or removing
 * items resets the mode; clear does not.
 */
package app.playback;

import java.util.ArrayList;
import java.util.List;

import app.playmode.AudioEffect2;

/**
 * The play queue: its items, the cursor on the current one and the play mode that picks the next
 * and previous item. Every change returns a QueueResult telling whether the list (queue) and the
 * current item (data) changed.
 */
public class PlayQueue<T> {

    /**
     * replaceMatching passes the live queued entry as target and its argument as source, so the
     * callback can copy state into the entry.
     */
    public interface ItemReplacer<T> {
        void accept(T target, T source);
    }

    /**
     * succeed means the call was applied, queueChanged that the list's content or order changed,
     * and dataChanged that a different object is now current.
     */
    public static class QueueResult {
        private final boolean succeed;
        private final boolean queueChanged;
        private final boolean dataChanged;

        public QueueResult(boolean succeed, boolean queueChanged, boolean dataChanged) {
            this.succeed = succeed;
            this.queueChanged = queueChanged;
            this.dataChanged = dataChanged;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public boolean isSuccess() {
            return succeed;
        }

        public boolean isQueueChanged() {
            return queueChanged;
        }

        public boolean isDataChanged() {
            return dataChanged;
        }

        @Override
        public String toString() {
            return "QueueResult{succeed=" + succeed + ", queueChanged=" + queueChanged + ", dataChanged=" + dataChanged + "}";
        }
    }

    private final List<T> items = new ArrayList<>();
    /**
     * -1 means nothing is current; clear, an empty replaceAllAt or a removal that empties the list
     * set it back.
     */
    private int cursor = -1;
    private AudioEffect2 mode;

    public PlayQueue(AudioEffect2 mode) {
        this.mode = mode;
    }

    public AudioEffect2 getMode() {
        return mode;
    }

    public void setMode(AudioEffect2 mode) {
        this.mode = mode;
        if (mode != null) {
            mode.reset();
        }
    }

    public int size() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    public int getCursor() {
        return cursor;
    }

    public List<T> getItems() {
        // The live list: edits made through it do not move the cursor.
        return items;
    }

    public T getCurrent() {
        return cursor >= 0 && cursor < items.size() ? items.get(cursor) : null;
    }

    public boolean isLast() {
        // With an empty list the cursor is -1 and size minus one is also -1, so this returns true.
        return cursor == items.size() - 1;
    }

    private QueueResult moveTo(int index, boolean queueChanged) {
        // A rejected index leaves the cursor where it was and reports no data change.
        if (index < 0 || index >= items.size()) {
            return new QueueResult(false, queueChanged, false);
        }
        T before = getCurrent();
        cursor = index;
        // Compared by reference: moving to the index already current, as a repeating mode may,
        // gives dataChanged false.
        return new QueueResult(true, queueChanged, before != getCurrent());
    }

    /**
     * auto is true when the current item finished by itself: the mode may then end the queue
     * (-1) or repeat the item. A user's "next" always moves on, wrapping at the end.
     */
    public QueueResult next(boolean auto) {
        if (items.isEmpty()) {
            return new QueueResult(false, false, false);
        }
        // An index of -1 from the mode fails in moveTo, so the queue ends there.
        int index = auto ? mode.next(cursor, items.size()) : mode.peekNext(cursor, items.size());
        return moveTo(index, false);
    }

    public QueueResult previous() {
        if (items.isEmpty()) {
            return new QueueResult(false, false, false);
        }
        int index = mode.previous(cursor, items.size());
        // Wraps once: -1 with 5 items becomes 4, while -6 stays negative and fails in moveTo.
        if (index < 0) {
            index += items.size();
        }
        return moveTo(index, false);
    }

    public QueueResult jumpTo(int index) {
        return moveTo(index, false);
    }

    public QueueResult replaceAllAt(List<T> newItems, int index) {
        T before = getCurrent();
        items.clear();
        items.addAll(newItems);
        // Clamped: index 10 with 3 items gives 2, a negative index gives 0.
        cursor = items.isEmpty() ? -1 : Math.max(0, Math.min(index, items.size() - 1));
        if (mode != null) {
            mode.reset();
        }
        return new QueueResult(true, true, before != getCurrent());
    }

    public QueueResult swapItems(int from, int to) {
        // The same index twice, or any index out of range, changes nothing and returns all false.
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size() || from == to) {
            return new QueueResult(false, false, false);
        }
        T current = getCurrent();
        // A move, not a swap: from 0 to 2 on [a, b, c] gives [b, c, a].
        items.add(to, items.remove(from));
        // The cursor follows the current object, found with equals, so an equal earlier entry
        // wins.
        cursor = items.indexOf(current);
        return new QueueResult(true, true, false);
    }

    public QueueResult replaceMatching(T source, ItemReplacer<T> replacer) {
        boolean changed = false;
        for (T item : items) {
            // Every equal entry is updated, and the cursor stays put.
            if (item.equals(source)) {
                replacer.accept(item, source);
                changed = true;
            }
        }
        return new QueueResult(changed, changed, false);
    }

    public QueueResult removeItem(T item) {
        List<T> one = new ArrayList<>(1);
        one.add(item);
        return removeAllItems(one);
    }

    /**
     * When the current item is removed, the item that took its place (or the new last one)
     * becomes current.
     */
    public QueueResult removeAllItems(List<T> remove) {
        T current = getCurrent();
        boolean changed = false;
        int currentIndex = cursor;
        // Walking backwards keeps the indexes still to be visited valid while entries are removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (remove.contains(items.get(i))) {
                items.remove(i);
                // Each removal before the cursor shifts it down by one: cursor 3 with index 1
                // removed becomes 2.
                if (i < currentIndex) {
                    currentIndex--;
                }
                changed = true;
            }
        }
        if (!changed) {
            return new QueueResult(true, false, false);
        }
        if (items.isEmpty()) {
            cursor = -1;
        } else if (current != null && items.contains(current)) {
            cursor = items.indexOf(current);
        } else {
            // The current item was removed, so its old index now holds the next entry; [a, b, c]
            // at cursor 2 losing c clamps to 1, making b current.
            cursor = Math.min(Math.max(currentIndex, 0), items.size() - 1);
        }
        if (mode != null) {
            mode.reset();
        }
        return new QueueResult(true, true, current != getCurrent());
    }

    public void clear() {
        items.clear();
        cursor = -1;
    }
}
