package fileop;

import com.prisario.gallery.entity.ImageEntity;

import app.file.operation.MediaRenameOperation;

/**
 * Renames the file to the entity's target path.
 */
public class RenameItem extends MediaRenameOperation<ImageEntity> implements OperationItem<ImageEntity> {

    public RenameItem(ImageEntity entity) {
        super(entity);
    }
}
