/*
 * Compares media items by file path through MediaOrderStore.compareText, and names this order with
 * the key "folder_path".
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.MediaOrderStore;

/**
 * Orders media items by file path.
 */
public class FolderPathSorter extends MediaOrderStore {

    @Override
    public String getSortKey() {
        return "folder_path";
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return MediaOrderStore.compareText(a.getPath(), b.getPath());
    }
}
