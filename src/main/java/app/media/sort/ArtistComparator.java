package app.media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.SetOrderStore;

public class ArtistComparator extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "artist";
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        // Sets without a name are placed last.
        if (first.getName() == null) {
            // Two unnamed sets compare as equal.
            return second.getName() == null ? 0 : 1;
        } else if (second.getName() == null) {
            return -1;
        } else {
            return first.getName().compareToIgnoreCase(second.getName());
        }
    }
}
