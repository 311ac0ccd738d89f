/*
 * Orders media sets by name using String.compareTo, which is case-sensitive and compares by UTF-16
 * code unit. The set with id 1 is kept first, and equal names fall back to index order.
 */
package media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class SortByName extends SortByIndex {
    @Override
    public String getSortKey() {
        return "name";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getId() == 1 || o2.getId() == 1) {
            return super.compare(o1, o2);
        } else {
            int result = o1.getName().compareTo(o2.getName());
            if (result == 0) {
                return super.compare(o1, o2);
            }
            return result;
        }
    }
}
