/*
 * Immutable wrapper around one MediaItem. The private constructor makes of() the only way to build
 * it, and the item is stored without a null check.
 */
package selection;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaHolder {
    private final MediaItem item;

    private MediaHolder(MediaItem item) {
        this.item = item;
    }

    public static MediaHolder of(MediaItem item) {
        return new MediaHolder(item);
    }

    public MediaItem getItem() {
        return item;
    }
}
