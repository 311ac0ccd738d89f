package app.state3;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * A MediaItem paired with its selected state; the item reference never changes after create().
 */
public class MediaItemSelection {
    private final MediaItem item;
    private boolean selected;

    private MediaItemSelection(MediaItem itemData, boolean isSelected) {
        this.item = itemData;
        this.selected = isSelected;
    }

    public static MediaItemSelection create(MediaItem itemData, boolean isSelected) {
        return new MediaItemSelection(itemData, isSelected);
    }

    public MediaItem getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Name the video player reads it by: a selected (newly prepared) item updates the media session. */
    public boolean shouldSaveState() {
        return isSelected();
    }
}
