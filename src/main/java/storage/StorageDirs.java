package storage;

import java.io.File;

import util.FileUtils;

/**
 * Folders of the app's own files.
 */
public class StorageDirs {

    /** The "image" folder under the app folder, created when missing. */
    public static File getImageDir() {
        File dir = new File(FileUtils.getAppDir(), "image");
        dir.mkdirs();
        return dir;
    }
}
