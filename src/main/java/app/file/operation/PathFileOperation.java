/*
 * Transfers the file at getPath to the full path returned by getDisplayName. The direct and
 * SD-card routes match MediaMoveOperation but pass false to the copy helpers. The MediaStore route
 * hands both paths to StoragePermission.moveFile without looking up a content URI.
 */
package app.file.operation;

import android.content.Context;
import android.text.TextUtils;

import app.filedialog.NamedPathSource;
import app.storage.StorageFileHelper;
import app.storage.StoragePermission;
import app.storage.StorageRenameHelper;

import java.io.File;

import util.FileUtils;

public class PathFileOperation<T extends NamedPathSource> extends BaseFileOperation<T> {
    public PathFileOperation(T param) {
        super(param);
    }

    @Override
    protected boolean executeOnSdCard(Context context, FileOperationTask op) {
        File src = new File(this.data.getPath());
        File dst = new File(this.data.getDisplayName());
        // A missing source fails before the stop check; success means the copy helper returned a
        // non-empty string.
        if (src.exists()) {
            if (FileOperationTask.shouldStop(op)) {
                return false;
            }
            return !TextUtils.isEmpty(StorageFileHelper.copyDocument(context, src, dst, false, op));
        }
        return false;
    }

    @Override
    protected boolean executeDirect(Context context, FileOperationTask op) {
        File src = new File(this.data.getPath());
        File dst = new File(this.data.getDisplayName());
        // Creates the destination first so the exists check can pass; if that fails, the route
        // returns false and execute may fall back to the SD card.
        FileUtils.createFile(this.data.getDisplayName(), false);
        if (src.exists() && dst.exists()) {
            if (FileOperationTask.shouldStop(op)) {
                return false;
            }
            return !TextUtils.isEmpty(StorageRenameHelper.copyFile(context, src, dst, false, op));
        }
        return false;
    }

    @Override
    protected boolean matchesPath(String sdCardPath) {
        // A destination on the SD card also selects the SD-card route.
        return this.data.getPath().startsWith(sdCardPath) || this.data.getDisplayName().contains(sdCardPath);
    }

    @Override
    protected boolean executeViaMediaStore(Context context, FileOperationTask op) {
        return StoragePermission.moveFile(context, getData().getPath(), getData().getDisplayName());
    }
}
