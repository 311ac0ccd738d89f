package fileop;

import com.prisario.gallery.entity.ImageEntity;

import app.file.operation.MediaMoveOperation;

/**
 * Moves the file to the entity's target path (vault, recycle bin and back).
 */
public class FileItem extends MediaMoveOperation<ImageEntity> implements OperationItem<ImageEntity> {

    public FileItem(ImageEntity entity) {
        super(entity);
    }
}
