package common;

import java.io.File;

import app.gallery.ui.StoragePaths;

/**
 * Folders of new albums in the default album directory.
 */
public class FolderUtils {

    /**
     * The folder for an album called name inside StoragePaths.getAlbumPath().
     */
    public static File getFolderFile(String name) {
        return new File(StoragePaths.getAlbumPath(), name);
    }
}
