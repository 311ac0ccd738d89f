/*
 * Writes a finished image straight to a file path and then registers it with the media store.
 * openStream opens the destination either through the granted document tree, for secondary volumes
 * below Android 11, or as a plain file; finish must then be called once with that stream. On
 * success finish inserts a media row for images that are not hidden, notifies the editor callback,
 * and falls back to a media scan when no row was made. On failure it deletes the partial file.
 */
package app.imagesave;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.bridge.PhotoEditorLauncher;
import util.AppContext;
import util.FileUtils;
import util.IoUtils;

public class FileOutput implements OutputTarget {
    private Context context;
    /**
     * Set only by finish; it stays null for hidden images or a failed insert, and that null is
     * what triggers the media scan below.
     */
    private Uri uri;
    private PhotoSaveInfo saveInfo;

    public FileOutput(PhotoSaveInfo photoSaveInfo) {
        this.saveInfo = photoSaveInfo;
        this.context = AppContext.getInstance().getContext();
    }

    @Override
    public void finish(OutputStream outputStream, boolean success) {
        IoUtils.closeQuietly(outputStream);
        if (success) {
            ImageEntity imageEntity = ImageSaveUtil.toImageEntity(this.saveInfo);
            if (!imageEntity.isHidden()) {
                try {
                    ContentValues contentValues = ImageSaveUtil.toContentValues(this.saveInfo);
                    this.uri = this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Mode 1 is the value bindImage treats as writing over the source image's own path.
            boolean isOverwrite = this.saveInfo.getMode() == 1;
            PhotoEditorLauncher.getConfig().getEditorCallback().notifyImageSaved(imageEntity, isOverwrite);
            if (this.uri == null) {
                MediaScannerConnection.scanFile(this.context, new String[]{this.saveInfo.getFilePath()}, null, null);
            }
            return;
        }
        // On failure this removes whatever partial file was written, using the same storage route
        // that openStream chose.
        File file = new File(this.saveInfo.getFilePath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && StorageHelper2.isInStorageRoot(this.context, file)) {
            StorageHelper2.deleteDocumentFile(this.context, file);
        } else {
            FileUtils.deleteFile(file);
        }
    }

    @Override
    public OutputStream openStream() throws FileNotFoundException {
        File file = new File(this.saveInfo.getFilePath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && StorageHelper2.isInStorageRoot(this.context, file)) {
            StorageHelper2.hasWritePermission(this.context, file);
            return StorageHelper2.openOutputStream(this.context, file);
        }
        FileUtils.prepareFile(this.saveInfo.getFilePath(), true);
        return new FileOutputStream(this.saveInfo.getFilePath());
    }
}
