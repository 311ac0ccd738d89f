/*
 * Static helpers that pick an image extension for saving, look up an entity in a list by full path
 * or by file name, and resolve a content Uri to a file path; getFormat, getRealPathFromUri and
 * find only delegate.
 */
package gallery.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import util.FileLister;
import util.ListUtils;

import app.util.CursorUtils;
import util.Logger;

import helper.SettingsManager;

public class ImageSearch
{
    /**
     * All three fields reference one array object, so writing an element through any of them
     * changes the others.
     */
    public static String[] imageExtensions = { "jpg", "jpeg", "png" };
    public static String[] FORMATS = imageExtensions;
    public static String[] formats = imageExtensions;

    public static String getFormat(String path) {
        return resolveExtension(path);
    }

    /**
     * A save-format setting of 1 gives jpg and 2 gives png; any other setting keeps the path's own
     * extension when it exactly equals an entry (String.equals is case sensitive) and otherwise
     * returns jpg.
     */
    public static String resolveExtension(String path) {
        int format = SettingsManager.getInstance().getSaveFormat();
        if (format == 1)
            return imageExtensions[0];
        if (format == 2)
            return imageExtensions[2];
        String extension = FileLister.getExtension(path);
        for (String ext : imageExtensions) {
            if (extension.equals(ext))
                return extension;
        }
        return imageExtensions[0];
    }

    public static ImageEntity findByPath(List<ImageEntity> images, String path) {
        // An empty or null list or an empty path yields null; otherwise the first exact path match
        // wins.
        if (!ListUtils.isEmpty(images) && !TextUtils.isEmpty(path)) {
            for (ImageEntity imageEntity : images) {
                if (imageEntity.getDataPath().equals(path))
                    return imageEntity;
            }
            return null;
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            // A null cursor falls back to the Uri's own path; an empty result makes getString
            // throw, and the catch turns that into null.
            cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            } else {
                path = uri.getPath();
            }
            return path;
        } catch (Exception exception) {
            if (Logger.enabled)
                exception.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return null;
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /** The first entry whose file name equals the given name, or null. */
    public static ImageEntity findByName(List<ImageEntity> list, String name) {
        if (!ListUtils.isEmpty(list) && !TextUtils.isEmpty(name)) {
            for (ImageEntity imageEntity : list) {
                // Compares only the last path segment, so images with the same name in different
                // folders match the first one found.
                if (name.equals(new java.io.File(imageEntity.getDataPath()).getName()))
                    return imageEntity;
            }
        }
        return null;
    }

    public static ImageEntity find(List<ImageEntity> list, String name) {
        return findByName(list, name);
    }
}
