/*
 * Base comparator for media sets: the set with id 1 leads and the rest ascend by index. Every
 * subclass here defers to it for that rule and for ties.
 */
package media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.SetOrderStore;

public class SortByIndex extends SetOrderStore {
    @Override
    public String getSortKey() {
        return "default";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        // The set with id 1 always comes first
        if (o1.getId() == 1) {
            return -1;
        }
        if (o2.getId() == 1) {
            return 1;
        }
        // Plain subtraction gives ascending order: indexes 2 and 7 give -5, so index 2 sorts
        // first.
        return o1.getIndex() - o2.getIndex();
    }
}
