package app.storage;

import android.content.Context;

import java.io.File;

import app.gallery.ui.StoragePaths;

/**
 * Where the gallery's file operations put a file: in the vault, as a duplicate beside it, or as a
 * named copy. A free name is chosen when the target exists.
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

    /** A copy in the same folder: "name(1).ext", "name(2).ext"... */
    public static String getDuplicatePath(Context context, String path, int kind) {
        return FileNameUtils.buildTargetPath(path, new File(path).getParent());
    }

    /** The file renamed to newName in its folder (a free name when taken). */
    public static String getCopyPath(String path, String newName) {
        String target = FileNameUtils.buildRenamedPath(path, newName);
        return new File(target).exists() ? FileNameUtils.buildTargetPath(target, new File(target).getParent()) : target;
    }
}
