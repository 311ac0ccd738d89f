/*
 * Compares media sets by artist text through the shared compareText helper; getSortKey names the
 * same field, "artist".
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by artist.
 */
public class ArtistSetSorter extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "artist";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return MediaOrderStore.compareText(a.getArtist(), b.getArtist());
    }
}
