package task;

import com.prisario.mediaplayer.entity.MediaItem;

import app.file.operation.MediaMoveOperation;
import fileop.OperationItem;

/**
 * Moves the media file to its target path on the same storage.
 */
public class InternalFileItem extends MediaMoveOperation<MediaItem> implements OperationItem<MediaItem> {

    public InternalFileItem(MediaItem item) {
        super(item);
    }
}
