/*
 * Compares media items by album text through MediaOrderStore.compareText, and names this order
 * with the key "album".
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by album.
 */
public class AlbumSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "album";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return MediaOrderStore.compareText(a.getAlbum(), b.getAlbum());
    }
}
