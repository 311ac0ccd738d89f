/*
 * Moves the file at getPath to the full destination path returned by getDisplayName. After the
 * stop check, the direct and SD-card routes copy through the helpers with their flag set to true.
 * The MediaStore route moves by content URI and falls back to a plain rename or to executeDirect.
 */
package app.file.operation;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.filedialog.NamedPathSource;
import app.storage.StorageFileHelper;
import app.storage.StoragePermission;
import app.storage.StorageRenameHelper;

import java.io.File;

import util.FileUtils;
import util.Logger;
import app.media.MediaStoreUtils;

public class MediaMoveOperation<T extends NamedPathSource> extends BaseFileOperation<T> {
    public MediaMoveOperation(T param) {
        super(param);
    }

    @Override
    protected boolean executeOnSdCard(Context context, FileOperationTask op) {
        File fileSource = new File(this.data.getPath());
        File fileDst = new File(this.data.getDisplayName());
        // A missing source fails at once; the stop check runs before the copy starts, and success
        // means the helper returned a non-empty string.
        if (fileSource.exists()) {
            if (FileOperationTask.shouldStop(op)) {
                return false;
            }
            return !TextUtils.isEmpty(StorageFileHelper.copyDocument(context, fileSource, fileDst, true, op));
        }
        return false;
    }

    @Override
    protected boolean executeDirect(Context context, FileOperationTask op) {
        File src = new File(this.data.getPath());
        File dst = new File(this.data.getDisplayName());
        // The destination file is created first so the exists check can pass; if creation fails,
        // the direct route returns false and execute may try the SD card.
        FileUtils.createFile(this.data.getDisplayName(), false);
        if (src.exists() && dst.exists()) {
            if (FileOperationTask.shouldStop(op)) {
                return false;
            }
            return !TextUtils.isEmpty(StorageRenameHelper.copyFile(context, src, dst, true, op));
        }
        return false;
    }

    @Override
    protected boolean matchesPath(String sdCardPath) {
        // The SD-card route also applies when the destination lies on the card, not only the
        // source.
        return this.data.getPath().startsWith(sdCardPath) || this.data.getDisplayName().contains(sdCardPath);
    }

    @Override
    protected boolean executeViaMediaStore(Context context, FileOperationTask op) {
        // Uses URI slot 3, else a MediaStore lookup by path; with neither, a plain rename is the
        // only attempt.
        Uri uri = this.data.getUri(3);
        if (uri == null) {
            uri = MediaStoreUtils.getFileUri(context, this.data.getPath());
        }
        if (uri == null) {
            if (Logger.DEBUG) {
                Log.e("FileOperation", "Can't find Media Uri for file:" + this.data.getPath());
            }
            return new File(this.data.getPath()).renameTo(new File(this.data.getDisplayName()));
        }
        // isExternalStorageManager needs API 30, and execute calls this method only on API 30 or
        // higher. Without all-files access, restricted paths go through executeDirect instead of
        // MediaStore.
        if (!Environment.isExternalStorageManager() && FileUtils.isRestrictedPath(this.data.getPath())) {
            return executeDirect(context, op);
        }
        // Moves the media item to the destination path through its content URI.
        return StoragePermission.moveMedia(context, uri, this.data.getDisplayName());
    }
}
