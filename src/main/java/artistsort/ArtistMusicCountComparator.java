/*
 * Orders sets by ascending track count under the sort key music_count.
 */
package artistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by number of tracks.
 */
public class ArtistMusicCountComparator extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "music_count";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        // Integer.compare avoids subtraction overflow; equal counts return 0.
        return Integer.compare(a.getMusicCount(), b.getMusicCount());
    }
}
