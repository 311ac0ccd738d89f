package p3;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import util.AppContext;

/**
 * A file on shared storage reached through MediaStore (scoped storage): its row id, insert,
 * rename, scan and streams.
 */
public class MediaFile {

    private final File file;
    private Uri uri;

    public MediaFile(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }

    private static ContentResolver resolver() {
        return AppContext.getInstance().getApplication().getContentResolver();
    }

    private static Uri collection() {
        return MediaStore.Files.getContentUri("external");
    }

    /** The MediaStore id of this path, or -1 when it has none. */
    public long queryId() {
        Cursor cursor = null;
        try {
            cursor = resolver().query(collection(), new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // no row
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private Uri getUri() throws FileNotFoundException {
        if (uri == null) {
            long id = queryId();
            if (id == -1) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            uri = ContentUris.withAppendedId(collection(), id);
        }
        return uri;
    }

    /** Inserts a row with these values; the new URI as text, or null when the insert failed. */
    public String insert(ContentValues values) {
        Uri result = resolver().insert(collection(), values);
        if (result != null) {
            uri = result;
            return result.toString();
        }
        return null;
    }

    public String insertMedia(ContentValues values) {
        return insert(values);
    }

    public void scan(final MediaScannerConnection.MediaScannerConnectionClient client) {
        MediaScannerConnection.scanFile(AppContext.getInstance().getApplication(), new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri result) {
                        client.onScanCompleted(path, result);
                    }
                });
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return resolver().openInputStream(getUri());
    }

    public OutputStream openOutputStream() throws FileNotFoundException {
        return resolver().openOutputStream(getUri());
    }

    public String getVolumeName() {
        return "external";
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** Deletes the file's row (and with it the file); false when nothing was deleted. */
    public boolean delete() {
        try {
            return resolver().delete(getUri(), null, null) > 0;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /** Renames the file's row; the number of rows changed. */
    public int rename(String name) throws FileNotFoundException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        return resolver().update(getUri(), values, null, null);
    }
}
