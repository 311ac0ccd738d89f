package saving;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import util.AppContext;

/**
 * Carries the MediaStore details of a file over to the file it is saved or moved as
 * (app.datasave.ContentValuesWriter): fill reads them before the operation, insert registers the
 * new file with them afterwards.
 */
public class SaveHelper {
    private static final SaveHelper instance = new SaveHelper();
    private static final String[] COLUMNS = {MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION};

    public static SaveHelper getInstance() {
        return instance;
    }

    /**
     * Copies the MediaStore columns of sourcePath into values; nothing when MediaStore does not
     * know the file.
     */
    public void fill(String sourcePath, String targetPath, ContentValues values) {
        Context context = AppContext.getInstance().getContext();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), COLUMNS,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{sourcePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, cursor.getString(0));
                values.put(MediaStore.MediaColumns.DATE_TAKEN, cursor.getLong(1));
                values.put(MediaStore.MediaColumns.WIDTH, cursor.getInt(2));
                values.put(MediaStore.MediaColumns.HEIGHT, cursor.getInt(3));
                values.put(MediaStore.MediaColumns.DURATION, cursor.getLong(4));
            }
        } catch (Exception ignored) {
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(targetPath).getName());
    }

    /**
     * Registers targetPath with MediaStore; when a row cannot be inserted directly the file is
     * scanned instead.
     */
    public void insert(String targetPath, ContentValues values) {
        Context context = AppContext.getInstance().getContext();
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        Uri table = mime != null && mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DATA, targetPath);
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(table, row);
        } catch (Exception ignored) {
        }
        if (uri == null) {
            MediaScannerConnection.scanFile(context, new String[]{targetPath}, mime == null ? null : new String[]{mime}, null);
        }
    }
}
