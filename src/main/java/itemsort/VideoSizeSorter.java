package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by file size.
 */
public class VideoSizeSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "video_size";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Long.compare(a.getSize(), b.getSize());
    }
}
