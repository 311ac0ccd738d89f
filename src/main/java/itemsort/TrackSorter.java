package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by track number, then title.
 */
public class TrackSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "track";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return a.getTrack() != b.getTrack() ? Integer.compare(a.getTrack(), b.getTrack()) : MediaOrderStore.compareText(a.getTitle(), b.getTitle());
    }
}
