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
        // Both routes delete getPath2(): this one through StorageFileHelper, renameOrMove through
        // StorageRenameHelper directly.
        return StorageFileHelper.deleteDocument(context, getPath2(), op);
    }

    @Override
    protected boolean renameOrMove(Context context, FileOperationTask op) {
        return StorageRenameHelper.deleteFile(getPath2(), op);
    }
}
