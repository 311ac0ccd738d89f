/*
 * Compares sets by year ascending with Integer.compare, so 1999 precedes 2005; the sort key is
 * "year".
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by year.
 */
public class YearSetSorter extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "year";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return Integer.compare(a.getYear(), b.getYear());
    }
}
