/*
 * A batch item over a MediaItem whose behaviour all comes from DocumentFileOperation; implementing
 * OperationItem lets it join fileop batches.
 */
package task;

import com.prisario.mediaplayer.entity.MediaItem;

import app.file.operation.DocumentFileOperation;
import fileop.OperationItem;

/**
 * Deletes the media file.
 */
public class MediaOperationItem extends DocumentFileOperation<MediaItem> implements OperationItem<MediaItem> {

    public MediaOperationItem(MediaItem item) {
        super(item);
    }
}
