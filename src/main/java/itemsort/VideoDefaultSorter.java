package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by title.
 */
public class VideoDefaultSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "video_title";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return MediaOrderStore.compareText(a.getTitle(), b.getTitle());
    }
}
