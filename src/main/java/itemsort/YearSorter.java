package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by year.
 */
public class YearSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "year";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Integer.compare(a.getYear(), b.getYear());
    }
}
