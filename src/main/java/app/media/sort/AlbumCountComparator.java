/*
 * Orders media sets by album count, largest first, and breaks ties with the inherited
 * case-insensitive name order.
 */
package app.media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class AlbumCountComparator extends ArtistComparator {

    @Override
    public String getSortKey() {
        return "album_count";
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        // Subtracting first from second gives descending order: counts 3 and 7 give 4, so the set
        // with 7 sorts first.
        int res = second.getAlbumCount() - first.getAlbumCount();
        return res == 0 ? super.compare(first, second) : res;
    }
}
