/*
 * Orders media sets by music count, largest first, and breaks ties with the inherited
 * case-insensitive name order.
 */
package app.media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class MusicCountComparator extends ArtistComparator {

    @Override
    public String getSortKey() {
        return "music_count";
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        // Subtracting first from second gives descending order: counts 2 and 9 give 7, so the set
        // with 9 sorts first.
        int res = second.getMusicCount() - first.getMusicCount();
        return res == 0 ? super.compare(first, second) : res;
    }
}
