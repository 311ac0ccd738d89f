/*
 * Lazily created singleton that inserts a new MediaStore entry under DCIM/Gallery/ for an image or
 * a video and returns its content URI. The entry is named with a "delete_temp_" prefix and the
 * current time in milliseconds. If the insert throws or returns null, a URI with id 0 on the
 * matching external media table is returned instead, so callers never receive null.
 */
package app.gallery.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import util.AppContext;

public class TempUriProvider {

    private static TempUriProvider instance;
    private TempUriProvider() {
    }
    public static TempUriProvider getInstance() {
        if (instance == null) {
            instance = new TempUriProvider();
        }
        return instance;
    }

    public Uri getTempImageUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "delete_temp_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Gallery/");

            ContentResolver contentResolver = AppContext.getInstance().getContext().getContentResolver();
            // Any exception here leaves uri null, so the fallback below applies.
            uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        } catch (Exception ignored) {
        }
        /** 如果外部插入的URI为空，则使用数据库的uri*/
        if (uri == null) {
            // Built without calling the resolver, so this step cannot fail.
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        }
        return uri;
    }

    /**
     * Same steps as getTempImageUri against the video table, with an .mp4 name.
     */
    public Uri getTempVideoUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, "delete_temp_" + System.currentTimeMillis() + ".mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Gallery/");

            ContentResolver contentResolver = AppContext.getInstance().getContext().getContentResolver();
            uri = contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        } catch (Exception ignored) {
        }
        /** 如果外部插入的URI为空，则使用数据库的uri*/
        if (uri == null) {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 0);
        }
        return uri;
    }
}
