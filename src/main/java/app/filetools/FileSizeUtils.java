/*
 * Gives the total size of a file or folder by passing the call on to FileUtils.getDirectorySize.
 */
package app.filetools;

import java.io.File;

public class FileSizeUtils {

    public static long getDirectorySize(File file) {
        return FileUtils.getDirectorySize(file);
    }
}
