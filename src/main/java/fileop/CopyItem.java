package fileop;

import com.prisario.gallery.entity.ImageEntity;

import app.file.operation.PathFileOperation;

/**
 * Copies the file to the entity's target path.
 */
public class CopyItem extends PathFileOperation<ImageEntity> implements OperationItem<ImageEntity> {

    public CopyItem(ImageEntity entity) {
        super(entity);
    }
}
