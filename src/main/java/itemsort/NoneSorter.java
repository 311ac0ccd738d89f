package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by nothing: the list keeps its order.
 */
public class NoneSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "none";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return 0;
    }
}
