package media;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted on the event bus after a media item's stored fields (here the subtitle position) changed.
 */
public class MediaItemEvent {
    private final MediaItem item;

    public MediaItemEvent(MediaItem item) {
        this.item = item;
    }

    public MediaItem getItem() {
        return item;
    }
}
