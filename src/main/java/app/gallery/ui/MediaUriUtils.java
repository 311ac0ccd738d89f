/*
 * Turns gallery file paths into content URIs for sharing and editing, and reports whether a path
 * needs special storage access. A path is first looked up in MediaStore's external Files table and
 * mapped to an image, video or generic Files URI by its media type. Private entries go through
 * PrivacyProvider, and paths MediaStore does not know fall back to FileProvider or file URIs. A
 * batch lookup runs one OR query for the whole list and switches to file URIs for every entry when
 * any path is unmatched. Query failures are printed and treated as no match.
 */
package app.gallery.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.CursorUtils;
import common.StorageUtils;
import app.storage.StoragePermission;
import app.res.StringIds2;

public class MediaUriUtils {

    public static boolean canWriteToPath(String filePath) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 30, any path not on an SD card is writable, and an SD-card path returns false.
        // From API 30, writing needs all-files access.
        if (sdkInt < 30 && !StorageUtils.isOnSdCard(filePath)) {
            return true;
        }
        return sdkInt >= 30 && Environment.isExternalStorageManager();
    }

    private static List<String> getScanRoots(Context context) {
        List<String> storageRoots = new ArrayList<>();
        List<String> availableStorages = StorageUtils.getStorageRoots(context);
        for (String storage : availableStorages) {
            storageRoots.add(storage + "/" + Environment.DIRECTORY_PICTURES);
            storageRoots.add(storage + "/" + Environment.DIRECTORY_DCIM);
        }
        return storageRoots;
    }

    public static Uri getMediaUriByPath(Context context, String filePath) {

        Cursor cursor = null;
        Uri resultUri = null;
        try {
            // Matches the exact _data path; the brackets quote the column name in SQLite.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                    "[_data]=?",
                    new String[]{filePath}, null);

            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);
                // 1 and 3 are MediaStore's MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO; any other type
                // keeps the generic Files URI.
                if (mediaType == 1) {
                    resultUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                } else if (mediaType == 3) {
                    resultUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                } else {
                    resultUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        // Null when no row matches or the query throws.
        return resultUri;
    }

    public static ArrayList<Uri> getPrivacyUris(Context context, List<ImageEntity> imageEntities) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity info : imageEntities) {
            try {
                // An entity whose URI cannot be built is skipped, so the list can be shorter than
                // the input.
                uris.add(PrivacyProvider.createUri(context, info));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return uris;
    }

    public static Uri getImageUri(Context context, ImageEntity entity) {
        // Lookup order: PrivacyProvider for private entries, then MediaStore, then a FileProvider
        // or file URI.
        if (entity.isPrivate()) {
            return PrivacyProvider.createUri(context, entity);
        }
        Uri mediaUri = getMediaUriByPath(context, entity.getPath());
        if (mediaUri != null) {
            return mediaUri;
        }
        return getFileUri(context, entity.getPath());
    }

    public static ArrayList<Uri> getImageUris(Context context, List<ImageEntity> imageEntities) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Only the first entry's private flag is checked. If none of the privacy URIs can be
        // built, the list goes on to the MediaStore query.
        if (imageEntities.size() > 0 && imageEntities.get(0).isPrivate()) {
            ArrayList<Uri> privacyUris = getPrivacyUris(context, imageEntities);
            if (!privacyUris.isEmpty()) {
                return privacyUris;
            }
        }
        if (imageEntities.isEmpty()) {
            return uris;
        }
        StringBuilder sb = new StringBuilder();
        String[] selectionArgs = new String[imageEntities.size()];
        // Builds one OR clause with one argument per path.
        for (int i = 0; i < imageEntities.size(); i++) {
            if (i == 0) {
                sb = new StringBuilder("[_data]=?");
            } else {
                sb.append(" OR [_data]=?");
            }
            selectionArgs[i] = imageEntities.get(i).getPath();
        }
        Cursor cursor = null;
        try {
            // URIs come back in cursor order, not list order. A path listed twice matches its row
            // only once, so duplicates also trigger the fallback. Example: three entities with two
            // matching rows return three file URIs.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE}, sb.toString(), selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);
                if (mediaType == 1) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                } else if (mediaType == 3) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                } else {
                    uris.add(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        // Falls back to file URIs for the whole list when any path did not match.
        if (uris.size() < imageEntities.size()) {
            return getFileUris(context, imageEntities);
        }
        return uris;

    }


    /**
     * Builds one URI per entity through getFileUri, in list order.
     */
    public static ArrayList<Uri> getFileUris(Context context, List<ImageEntity> imageEntities) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity info : imageEntities) {
            uris.add(getFileUri(context, info.getPath()));
        }
        return uris;
    }

    /**
     * Like getScanRoots, but also adds Movies under each storage root.
     */
    private static List<String> getMediaRoots(Context context) {
        List<String> storageRoots = new ArrayList<>();
        List<String> availableStorages = StorageUtils.getStorageRoots(context);
        for (String storage : availableStorages) {
            storageRoots.add(storage + "/" + Environment.DIRECTORY_PICTURES);
            storageRoots.add(storage + "/" + Environment.DIRECTORY_MOVIES);
            storageRoots.add(storage + "/" + Environment.DIRECTORY_DCIM);
        }
        return storageRoots;
    }

    public static boolean requiresMediaAccess(Context context, String filePath, boolean checkAllMedia) {
        // Empty paths, devices below Android 11 and apps with all-files access never need it; any
        // SD-card path always does.
        if (TextUtils.isEmpty(filePath) || Build.VERSION.SDK_INT < Build.VERSION_CODES.R || StoragePermission.hasAllFilesAccess()) {
            return false;
        }
        if (StorageUtils.isOnSdCard(filePath)) {
            return true;
        }
        boolean inRestrictedPath = false;
        if (checkAllMedia) {
            for (String root : getMediaRoots(context)) {
                if (filePath.startsWith(root)) {
                    inRestrictedPath = true;
                    break;
                }
            }
        } else {
            for (String root : getScanRoots(context)) {
                if (filePath.startsWith(root)) {
                    inRestrictedPath = true;
                    break;
                }
            }
        }
        // In all other cases it is true only outside the roots: Pictures, Movies and DCIM when
        // checkAllMedia is set, otherwise Pictures and DCIM. Example: ".../Download/a.jpg" with
        // checkAllMedia false returns true, and ".../DCIM/a.jpg" returns false.
        return !inRestrictedPath;
    }

    public static Uri getOrInsertImageUri(Context context, String filePath) {
        Cursor cursor = null;
        try {
            // Looks only in the Images table. An existing row gives a URI built from its id.
            // Otherwise a new row holding just the path is inserted, and the URI from the insert,
            // which may be null, is returned.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                cursor.close();
                return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), id + "");
            } else {
                ContentValues values = new ContentValues();
                values.put("_data", filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        // Reached only after an exception: the raw path is parsed as a URI, which is not a content
        // URI.
        return filePath != null ? Uri.parse(filePath) : Uri.parse("");
    }

    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the file must lie under a path declared for this FileProvider authority,
            // or getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getString(StringIds2.fileProviderAuthority), file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
