package app.file.operation;

import android.content.Context;

import app.filedialog.PathSource;
import app.storage.StorageFileHelper;
import app.storage.StorageRenameHelper;

public class DocumentFileOperation<T extends PathSource> extends BaseFileOperation<T> {
    public DocumentFileOperation(T param) {
        super(param);
    }

    @Override
    protected boolean copyOrMove(Context context, FileOperationTask op) {
        // Both routes delete getPath(): this one through StorageFileHelper, renameOrMove through
        // StorageRenameHelper directly.
        return StorageFileHelper.deleteDocument(context, getPath(), op);
    }

    @Override
    protected boolean renameOrMove(Context context, FileOperationTask op) {
        return StorageRenameHelper.deleteFile(getPath(), op);
    }
}
