package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by date, newest first.
 */
public class VideoDateSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "video_date";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Long.compare(b.getDate(), a.getDate());
    }
}
