/*
 * Orders media sets by date, larger date value first. The set with id 1 is kept first, and equal
 * dates fall back to index order.
 */
package media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class SortByDate extends SortByIndex {
    @Override
    public String getSortKey() {
        return "default";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getId() == 1 || o2.getId() == 1) {
            return super.compare(o1, o2);
        } else {
            // The difference is kept as a long and mapped to -1, 1 or the fallback rather than
            // cast to int, so large date gaps cannot wrap around when narrowed.
            long result = o2.getDate() - o1.getDate();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            } else {
                return super.compare(o1, o2);
            }
        }
    }
}
