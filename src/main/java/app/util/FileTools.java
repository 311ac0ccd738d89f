package app.util;

import java.io.File;

/**
 * File name parts and output files.
 */
public class FileTools {

    public static String getNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * ".mp4" with withDot, "mp4" without; "" when the name has no extension.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * Makes the parent folder; with deleteExisting an old file at path is removed first.
     */
    public static boolean prepareOutputFile(String path, boolean deleteExisting) {
        File file = new File(path);
        if (deleteExisting && file.exists()) {
            file.delete();
        }
        File parent = file.getParentFile();
        return parent == null || parent.exists() || parent.mkdirs();
    }
}
