package util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small path and folder helpers of the editor and its media scan.
 */
public class FileLister {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Lower-case extension without the dot, or "" when the name has none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** Name of the folder the file is in. */
    public static String getFolderName(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getName();
    }

    /** A path with a folder or file whose name starts with '.' is hidden. */
    public static boolean isHiddenPath(String path) {
        if (path == null) {
            return true;
        }
        for (String part : path.split("/")) {
            if (part.startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /** Files in a folder holding a .nomedia file are left out of the scan. */
    public static boolean isExcluded(String path) {
        File parent = new File(path).getParentFile();
        return parent != null && new File(parent, ".nomedia").exists();
    }

    /** Files of a folder, newest first; sub-folders are included only when asked. */
    public static List<File> listFiles(File dir, boolean includeDirs) {
        List<File> result = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                if (includeDirs || file.isFile()) {
                    result.add(file);
                }
            }
        }
        return result;
    }
}
