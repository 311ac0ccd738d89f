package app.util;

import java.io.File;
import java.util.Locale;

/**
 * Checks on file paths.
 */
public class PathUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** File name with its extension. */
    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /** Paths of formats that may animate (GIF, WebP). */
    public static boolean isAnimatedPath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".gif") || lower.endsWith(".webp");
    }
}
