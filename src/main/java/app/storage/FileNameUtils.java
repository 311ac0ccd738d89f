package app.storage;

import java.io.File;

/**
 * Names and target paths for files the gallery moves, copies or renames.
 */
public class FileNameUtils {

    /** Name of the folder holding path, e.g. "Camera" for ".../DCIM/Camera/a.jpg". */
    public static String getParentName(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getName();
    }

    /** Name of a folder path itself, e.g. "Trip" for ".../Album/Trip". */
    public static String getFolderName(String folderPath) {
        return folderPath == null ? "" : new File(folderPath).getName();
    }

    /** File name with its extension. */
    public static String getSourceName(String path) {
        return new File(path).getName();
    }

    /** File name without its extension. */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    /**
     * Where the file lands in destDir: its own name, or "name(1).ext", "name(2).ext"... when that
     * is taken.
     */
    public static String buildTargetPath(String path, String destDir) {
        String name = new File(path).getName();
        File target = new File(destDir, name);
        String base = getBaseName(path);
        String extension = getExtension(name);
        for (int i = 1; target.exists(); i++) {
            target = new File(destDir, base + "(" + i + ")" + extension);
        }
        return target.getAbsolutePath();
    }

    /** The path after renaming the file to newName, keeping its folder and extension. */
    public static String buildRenamedPath(String path, String newName) {
        File file = new File(path);
        return new File(file.getParentFile(), newName + getExtension(file.getName())).getAbsolutePath();
    }
}
