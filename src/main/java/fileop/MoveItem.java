package fileop;

import com.prisario.gallery.entity.ImageEntity;

import app.file.operation.MediaMoveOperation;

/**
 * Moves the file into another album (the entity's target path).
 */
public class MoveItem extends MediaMoveOperation<ImageEntity> implements OperationItem<ImageEntity> {

    public MoveItem(ImageEntity entity) {
        super(entity);
    }
}
