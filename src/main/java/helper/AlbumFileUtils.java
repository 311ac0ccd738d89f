package helper;

import android.content.Context;

import app.gallery.ui.FileUtils;

/**
 * The album-folder helpers of the move screen (app.gallery.ui.FileUtils does the work).
 */
public class AlbumFileUtils {

    public static void deleteEmptyFolders() {
        FileUtils.deleteEmptyFolders();
    }

    public static String newAlbumName(Context context) {
        return FileUtils.newAlbumName(context);
    }

    public static String getFileName(String path) {
        return FileUtils.getFileName(path);
    }
}
