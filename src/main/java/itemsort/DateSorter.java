package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by date added, newest first.
 */
public class DateSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "date";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Long.compare(b.getDate(), a.getDate());
    }
}
