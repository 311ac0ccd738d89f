/*
 * Renames or moves the file at getPath to the full path returned by getDisplayName. The direct
 * route uses File.renameTo, and the SD-card route uses document URIs from StorageFileHelper with
 * DocumentsContract. The MediaStore route renames through a content URI. The first two routes
 * judge success by whether the new path exists; the MediaStore route returns the helper's result.
 */
package app.file.operation;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;

import app.filedialog.NamedPathSource;
import app.storage.StorageFileHelper;
import app.storage.StoragePermission;

import java.io.File;

import util.Logger;
import app.media.MediaStoreUtils;

public class MediaRenameOperation<T extends NamedPathSource> extends BaseFileOperation<T> {
    public MediaRenameOperation(T param) {
        super(param);
    }

    @Override
    protected boolean executeOnSdCard(Context context, FileOperationTask op) {
        try {
            String oldPath = this.data.getPath();
            String newPath = this.data.getDisplayName();
            File file = new File(oldPath);
            // A missing source fails at once; any exception in this route, such as a null parent
            // for a path without a directory, is caught and returns false.
            if (!file.exists()) {
                return false;
            }
            File newFile = new File(newPath);
            String newFileName = newFile.getName();
            if (FileOperationTask.shouldStop(op)) {
                return false;
            }
            if (!newFile.getParentFile().exists()) {
                // A missing destination directory is created through StorageFileHelper, because
                // this route runs only after execute's executeDirect has failed.
                StorageFileHelper.createDirectory(context, newFile.getParent());
            }
            ContentResolver resolver = context.getContentResolver();
            // Document URIs are built for the file and for both parent directories, so a change of
            // folder shows up as unequal parent URIs.
            Uri uri = Uri.parse(StorageFileHelper.getDocumentUri(context, oldPath));
            Uri oldParent = Uri.parse(StorageFileHelper.getDocumentUri(context, file.getParent()));
            Uri newParent = Uri.parse(StorageFileHelper.getDocumentUri(context, newFile.getParent()));
            Uri movedUri = uri;
            // moveDocument exists only from API 24; below it a change of folder is skipped, the
            // rename happens in the old folder, and the final check on newPath returns false.
            if (!oldParent.equals(newParent) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                movedUri = DocumentsContract.moveDocument(resolver, uri, oldParent, newParent);
            }
            // The URI returned by renameDocument is ignored; the existence check on newPath
            // decides the result.
            DocumentsContract.renameDocument(resolver, movedUri, newFileName);
            return new File(newPath).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected boolean executeDirect(Context context, FileOperationTask op) {
        File fileSource = new File(getPath());
        if (!fileSource.exists()) {
            return false;
        }
        String fileDst = this.data.getDisplayName();
        if (FileOperationTask.shouldStop(op)) {
            return false;
        }
        File dest = new File(fileDst);
        File parent = dest.getParentFile();
        // Missing parent directories are created first; a failed mkdirs shows up as a failed
        // renameTo.
        if (!(parent == null || parent.exists())) {
            parent.mkdirs();
        }
        // A false renameTo lets execute fall back to executeOnSdCard.
        if (fileSource.renameTo(new File(fileDst))) {
            return new File(fileDst).exists();
        }
        return false;
    }

    @Override
    protected boolean matchesPath(String sdCardPath) {
        return this.data.getPath().startsWith(sdCardPath) || this.data.getDisplayName().contains(sdCardPath);
    }

    @Override
    protected boolean executeViaMediaStore(Context context, FileOperationTask op) {
        // Uses URI slot 2, else a MediaStore media lookup by path; with neither, a plain rename is
        // the only attempt.
        Uri uri = this.data.getUri(2);
        if (uri == null) {
            uri = MediaStoreUtils.getMediaUri(context, this.data.getPath());
        }
        if (uri == null) {
            if (Logger.DEBUG) {
                Log.e("FileOperation", "Can't find Media Uri for file:" + this.data.getPath());
            }
            return new File(this.data.getPath()).renameTo(new File(this.data.getDisplayName()));
        }
        // renameMedia receives the whole source object rather than only the new path.
        return StoragePermission.renameMedia(context, uri, this.data);
    }
}
