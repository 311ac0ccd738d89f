/*
 * Checks and requests all-files access, and moves or renames media through MediaStore rows. The
 * check and request methods all reduce to hasAllFilesAccess and requestAllFilesAccess, so every
 * alias behaves the same and any boolean flag is ignored. A move first looks up the file's
 * MediaStore URI; a file without one is renamed with java.io, otherwise the row's relative path
 * and display name are rewritten and the provider moves the file.
 */
package app.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.Settings;

import app.filedialog.NamedPathSource;
import app.media.MediaStoreUtils;

import java.io.File;

/**
 * All-files access (API 30+) and the MediaStore moves/renames used without it.
 */
public class StoragePermission {

    /**
     * True below API 30, where the storage permissions decide instead.
     */
    public static boolean hasAllFilesAccess() {
        // Below API 30 the short-circuit returns true without calling isExternalStorageManager,
        // which exists only from API 30.
        return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
    }

    public static boolean hasFullAccess() {
        return hasAllFilesAccess();
    }

    public static boolean isGranted() {
        return hasAllFilesAccess();
    }

    public static boolean hasPermission() {
        return hasAllFilesAccess();
    }

    public static boolean hasManageStorage() {
        return hasAllFilesAccess();
    }

    /**
     * Opens the system screen for all-files access; the answer comes back to onActivityResult with
     * requestCode.
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        // Nothing is started below API 30, so no result reaches onActivityResult there.
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general all-files access list when no activity handles the per-app
            // screen.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
        }
    }

    public static void request(Activity activity, int requestCode) {
        requestAllFilesAccess(activity, requestCode);
    }

    public static void request(Activity activity, int requestCode, boolean flag) {
        requestAllFilesAccess(activity, requestCode);
    }

    public static void requestAccess(Activity activity, int requestCode, boolean flag) {
        requestAllFilesAccess(activity, requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode) {
        requestAllFilesAccess(activity, requestCode);
    }

    /**
     * The MediaStore volume that holds path ("external_primary" or the SD card's volume).
     */
    public static String getVolumeName(Context context, String path) {
        // From API 30 the storage volume of the path names its MediaStore volume; older releases,
        // a null path or an unknown volume give "external".
        if (Build.VERSION.SDK_INT >= 30 && path != null) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = manager == null ? null : manager.getStorageVolume(new File(path));
            if (volume != null && volume.getMediaStoreVolumeName() != null) {
                return volume.getMediaStoreVolumeName();
            }
        }
        return "external";
    }

    /**
     * Moves a file known to MediaStore to dstPath.
     */
    public static boolean moveFile(Context context, String srcPath, String dstPath) {
        Uri uri = MediaStoreUtils.getFileUri(context, srcPath);
        if (uri == null) {
            // A file MediaStore does not know is moved by a plain rename, which gives false on
            // failure.
            return new File(srcPath).renameTo(new File(dstPath));
        }
        return moveMedia(context, uri, dstPath);
    }

    /**
     * Gives the MediaStore row the folder and name of dstPath, which moves the file.
     */
    public static boolean moveMedia(Context context, Uri uri, String dstPath) {
        // RELATIVE_PATH exists only from API 29, so older releases report failure.
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        File dst = new File(dstPath);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = dst.getParent();
        // Example: dst "/storage/emulated/0/Pictures/Trip/a.jpg" with root "/storage/emulated/0"
        // gives "/Pictures/Trip", then "Pictures/Trip" once the separator is cut, stored as
        // "Pictures/Trip/" with the name "a.jpg". A parent outside the root is used whole.
        String relative = parent != null && parent.startsWith(root) ? parent.substring(root.length()) : parent;
        if (relative == null) {
            return false;
        }
        if (relative.startsWith(File.separator)) {
            relative = relative.substring(1);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative + File.separator);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, dst.getName());
        try {
            // Success means at least one row changed; a provider exception counts as failure.
            return context.getContentResolver().update(uri, values, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Renames the MediaStore row to the file name of the source's display name (the new path).
     */
    public static boolean renameMedia(Context context, Uri uri, NamedPathSource source) {
        ContentValues values = new ContentValues();
        // Only the last segment of the display name is used, so a full path like "/x/b.jpg" sets
        // the name "b.jpg" and keeps the folder.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(source.getDisplayName()).getName());
        try {
            return context.getContentResolver().update(uri, values, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
