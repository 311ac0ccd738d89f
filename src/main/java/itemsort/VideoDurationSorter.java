package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by duration.
 */
public class VideoDurationSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "video_duration";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Integer.compare(a.getDuration(), b.getDuration());
    }
}
