/*
 * Deletes the file behind a gallery image entity as one item of a fileop.FileOperation batch.
 */
package fileop;

import com.prisario.gallery.entity.ImageEntity;

import app.file.operation.DocumentFileOperation;

/**
 * Deletes the file.
 */
public class DeleteItem extends DocumentFileOperation<ImageEntity> implements OperationItem<ImageEntity> {

    public DeleteItem(ImageEntity entity) {
        super(entity);
    }
}
