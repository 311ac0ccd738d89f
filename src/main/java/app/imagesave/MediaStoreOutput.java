/*
 * Writes a finished image through a MediaStore row instead of a raw path. openStream first inserts
 * the row on the volume that holds the target path and opens a stream on the new content Uri.
 * finish then closes that stream and, using the Uri kept in the field, either reports the saved
 * image with its row id to the editor callback or deletes the row on failure. If the insert
 * returned null, openStream returns null and finish does nothing.
 */
package app.imagesave;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.io.FileNotFoundException;
import java.io.OutputStream;

import app.bridge.PhotoEditorLauncher;
import util.AppContext;
import util.FileUtils;
import util.IoUtils;

public class MediaStoreOutput implements OutputTarget {
    private Context context;
    private Uri uri;
    private PhotoSaveInfo saveInfo;

    public MediaStoreOutput(PhotoSaveInfo photoSaveInfo) {
        this.saveInfo = photoSaveInfo;
        this.context = AppContext.getInstance().getContext();
    }

    // Picks the secondary volume when the path is not on primary storage.
    private Uri getContentUri(Context context, String path) {
        // When several non-primary volumes are listed, the last one seen wins.
        String secondaryVolume = null;
        String primaryVolume = null;
        for (String volumeName : MediaStore.getExternalVolumeNames(context)) {
            if (volumeName.contains("primary")) {
                primaryVolume = volumeName;
            } else {
                secondaryVolume = volumeName;
            }
        }
        if (isOnSecondaryVolume(context, path) && secondaryVolume != null) {
            return MediaStore.Images.Media.getContentUri(secondaryVolume);
        }
        return MediaStore.Images.Media.getContentUri(primaryVolume);
    }

    private boolean isOnSecondaryVolume(Context context, String path) {
        // Only the first volume path counts as primary; e.g. with volumes /storage/emulated/0 and
        // /storage/VOL, a path under /storage/VOL is secondary.
        return !path.startsWith(FileUtils.getVolumePaths(context).get(0));
    }

    @Override
    public void finish(OutputStream outputStream, boolean success) {
        IoUtils.closeQuietly(outputStream);
        if (this.uri != null) {
            if (success) {
                ImageEntity imageEntity = ImageSaveUtil.toImageEntity(this.saveInfo);
                boolean isOverwrite = this.saveInfo.getMode() == 1;
                imageEntity.setId(ContentUris.parseId(this.uri));
                PhotoEditorLauncher.getConfig().getEditorCallback().notifyImageSaved(imageEntity, isOverwrite);
                return;
            }
            // Removing the row on failure keeps a row with no usable image data from staying in
            // the media store.
            this.context.getContentResolver().delete(this.uri, null, null);
        }
    }

    @Override
    public OutputStream openStream() throws FileNotFoundException {
        ContentValues contentValues = ImageSaveUtil.toContentValues(this.saveInfo);
        ContentResolver contentResolver = this.context.getContentResolver();
        this.uri = contentResolver.insert(getContentUri(this.context, this.saveInfo.getFilePath()), contentValues);
        if (this.uri != null) {
            return contentResolver.openOutputStream(this.uri);
        }
        return null;
    }
}
