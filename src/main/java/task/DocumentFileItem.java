package task;

import com.prisario.mediaplayer.entity.MediaItem;

import app.file.operation.MediaRenameOperation;
import fileop.OperationItem;

/**
 * Renames or moves the media file to its target path (DocumentFile route when a plain rename fails).
 */
public class DocumentFileItem extends MediaRenameOperation<MediaItem> implements OperationItem<MediaItem> {

    public DocumentFileItem(MediaItem item) {
        super(item);
    }
}
