/*
 * Compares media items by artist text through MediaOrderStore.compareText, and names this order
 * with the key "artist".
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by artist.
 */
public class ArtistSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "artist";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return MediaOrderStore.compareText(a.getArtist(), b.getArtist());
    }
}
