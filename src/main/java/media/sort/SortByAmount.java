/*
 * Orders media sets by amount, largest first. The set with id 1 stays ahead of all others, and
 * equal amounts fall back to date order and then index order through the parent comparators.
 */
package media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class SortByAmount extends SortByDate {
    @Override
    public String getSortKey() {
        return "amount";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getId() == 1 || o2.getId() == 1) {
            return super.compare(o1, o2);
        } else {
            // The order is descending. With amounts 5 and 3, the result is 3 - 5 = -2, so the set
            // with 5 sorts first.
            int result = o2.getAmount() - o1.getAmount();
            if (result == 0) {
                return super.compare(o1, o2);
            }
            return result;
        }
    }
}
