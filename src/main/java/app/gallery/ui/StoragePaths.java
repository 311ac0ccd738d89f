/*
 * Builds the app's fixed folder paths on primary external storage. On API 30 and above without
 * legacy storage, the album lives under DCIM/GalleryPrivate/Album; otherwise it lives under
 * GalleryFolder/Album at the storage root. Subtitles switch location at API 29 instead.
 */
package app.gallery.ui;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import common.StorageUtils;

public class StoragePaths {
    /**
     * Evaluated once, when the class loads.
     */
    private final static String galleryRoot = Environment.getExternalStorageDirectory() + "/GalleryFolder/";

    /** The storage roots, internal first (common.StorageUtils). */
    public static java.util.List<String> getStorageRoots() {
        return StorageUtils.getStorageRoots(util.AppContext.getInstance().getContext());
    }

    public static String getAlbumPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GalleryPrivate/Album/";
        } else {
            return galleryRoot + "Album/";
        }
    }

    public static String getHidePrivatePath(Context context) {
        // The vault is one folder per package name inside Hide_File; getHideDirPath() is that
        // parent folder with a trailing slash.
        return Environment.getExternalStorageDirectory() + "/PhotoGalleryPrivate/Hide_File/" + context.getPackageName();
    }

    public static String getHideFilePath() {
        return Environment.getExternalStorageDirectory() + "/PhotoGalleryPrivate/Hide_File/.hide_file";
    }

    public static String getHideDirPath() {
        return Environment.getExternalStorageDirectory() + "/PhotoGalleryPrivate/Hide_File/";
    }

    /**
     * Pairs with getAlbumPath(): the primary root plus this value equals getAlbumPath() without
     * its trailing slash. FileUtils adds it to the roots of other volumes.
     */
    public static String getAlbumRelativePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            return "/DCIM/GalleryPrivate/Album";
        } else {
            return "/GalleryFolder/Album";
        }
    }

    public static String getSubtitlePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return StorageUtils.getAppExternalDir() + "subtitle/";
        } else {
            return galleryRoot + "subtitle/";
        }
    }
}
