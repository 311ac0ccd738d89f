package fileop;

import app.file.operation.FileOperation;
import app.filedialog.PathSource;

/**
 * One item of a fileop.FileOperation: an app.file.operation.FileOperation over the gallery's
 * entities.
 */
public interface OperationItem<T extends PathSource> extends FileOperation<T> {
}
