package app.storage;

import android.content.Context;

import java.io.File;

import app.gallery.ui.StoragePaths;

/**
 * Where the gallery's file operations put a file: in the vault or the recycle bin, or as a named copy. A free name is chosen when the target exists.
 */
public class FileUtils {

    /**
     * The hidden location of a file moved into the vault (kind 1 images, 3 other media): the
     * vault folder of the app, under a scrambled name without extension.
     */
    public static String getPrivacyPath(Context context, String path, int kind) {
        File dir = new File(StoragePaths.getHidePrivatePath(context), kind == 1 ? "image" : "video");
        dir.mkdirs();
        File target = new File(dir, "." + System.currentTimeMillis());
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, "." + System.currentTimeMillis() + "_" + i);
        }
        return target.getAbsolutePath();
    }

    /**
     * Where a file moved to the recycle bin goes (ImageOperations' RECYCLE step): the bin shares the vault's
     * hidden store and its database, so the file goes out of the media folders like a hidden one.
     */
    public static String getDuplicatePath(Context context, String path, int kind) {
        return getPrivacyPath(context, path, kind);
    }

    /**
     * Where a file of the vault or the recycle bin goes back to (restore, unhide): newName is the original path the
     * store kept for it; a free name in that folder when the path is taken.
     */
    public static String getCopyPath(String path, String newName) {
        return new File(newName).exists() ? FileNameUtils.buildTargetPath(newName, new File(newName).getParent()) : newName;
    }
}
