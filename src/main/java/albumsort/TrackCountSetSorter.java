/*
 * Compares sets by track count ascending, so a set of 3 tracks precedes one of 10; the sort key
 * counts musictbl._id.
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by number of tracks.
 */
public class TrackCountSetSorter extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "count(musictbl._id)";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return Integer.compare(a.getMusicCount(), b.getMusicCount());
    }
}
