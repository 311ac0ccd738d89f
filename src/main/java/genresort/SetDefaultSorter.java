/*
 * Supplies the "name" sort key and compares two sets by their names through
 * MediaOrderStore.compareText.
 */
package genresort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;

/**
 * Orders sets by name.
 */
public class SetDefaultSorter extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "name";
    }

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return MediaOrderStore.compareText(a.getName(), b.getName());
    }
}
