package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Looks up the MediaStore row of a file path.
 */
public class MediaStoreUtils {

    /**
     * The Files-table URI of path, or null when MediaStore does not know it.
     */
    public static Uri getFileUri(Context context, String path) {
        return query(context, MediaStore.Files.getContentUri("external"), path);
    }

    /**
     * The image, video or audio URI of path, or null when MediaStore does not know it.
     */
    public static Uri getMediaUri(Context context, String path) {
        Uri[] tables = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            Uri uri = query(context, table, path);
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }

    private static Uri query(Context context, Uri table, String path) {
        if (context == null || path == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
