package task;

import com.prisario.mediaplayer.entity.MediaItem;

import app.file.operation.PathFileOperation;
import fileop.OperationItem;

/**
 * Copies the media file to its target path on another storage.
 */
public class ExternalFileItem extends PathFileOperation<MediaItem> implements OperationItem<MediaItem> {

    public ExternalFileItem(MediaItem item) {
        super(item);
    }
}
