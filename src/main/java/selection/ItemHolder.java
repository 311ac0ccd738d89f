/*
 * Wraps a single MediaItem in an immutable holder that can only be built through of(). The item is
 * stored unchecked and may be null.
 */
package selection;

import com.prisario.mediaplayer.entity.MediaItem;

public class ItemHolder {
    private final MediaItem item;

    private ItemHolder(MediaItem item) {
        this.item = item;
    }

    public static ItemHolder of(MediaItem item) {
        return new ItemHolder(item);
    }

    public MediaItem getItem() {
        return item;
    }
}
