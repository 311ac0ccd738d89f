/*
 * Orders sets by ascending album count under the sort key album_count.
 */
package artistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by number of albums.
 */
public class ArtistAlbumCountComparator extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "album_count";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        // Integer.compare avoids subtraction overflow; equal counts return 0.
        return Integer.compare(a.getAlbumCount(), b.getAlbumCount());
    }
}
