/*
 * Deletes the file at getPath. It does not override the MediaStore route, so on API 30 and up
 * without full storage access execute reports failure for it; FileOperationTask handles such items
 * in its access flow instead.
 */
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
    protected boolean executeOnSdCard(Context context, FileOperationTask op) {
        // Both routes delete getPath(): this one through StorageFileHelper, executeDirect through
        // StorageRenameHelper directly.
        return StorageFileHelper.deleteDocument(context, getPath(), op);
    }

    @Override
    protected boolean executeDirect(Context context, FileOperationTask op) {
        return StorageRenameHelper.deleteFile(getPath(), op);
    }
}
