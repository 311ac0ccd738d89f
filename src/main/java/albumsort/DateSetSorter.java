/*
 * Sorts sets newest first: Long.compare takes b before a, so a set dated 200 comes before one
 * dated 100; the key is max(date).
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by latest date, newest first.
 */
public class DateSetSorter extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "max(date)";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return Long.compare(b.getDate(), a.getDate());
    }
}
