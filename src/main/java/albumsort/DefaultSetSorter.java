/*
 * Compares sets by name through the shared compareText helper and reports "name" as the matching
 * sort key.
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by name.
 */
public class DefaultSetSorter extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "name";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return MediaOrderStore.compareText(a.getName(), b.getName());
    }
}
