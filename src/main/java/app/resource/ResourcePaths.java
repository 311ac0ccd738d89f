package app.resource;

import android.content.Context;

import java.io.File;

import util.AppContext;

/**
 * Folders of the editor's own files: downloaded shop resources below BASE_PATH, and named
 * sub-folders (custom stickers, cut-out cache...).
 */
public class ResourcePaths {
    /** Root folder of the editor's resources, ending with a separator; init may move it. */
    public static String BASE_PATH = new File(AppContext.getInstance().getContext().getFilesDir(), "editor").getAbsolutePath() + File.separator;
    /** Same folder under the name the collage panels use. */
    public static String ROOT_PATH = BASE_PATH;

    public static void init(Context context, String resourcePath) {
        String path = resourcePath;
        if (path == null) {
            path = new File(context.getFilesDir(), "editor").getAbsolutePath();
        }
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        BASE_PATH = path;
        ROOT_PATH = path;
    }

    /** The named sub-folder, created when missing. */
    public static File getDir(String name) {
        File dir = new File(BASE_PATH, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getPath(String name) {
        return getDir(name).getAbsolutePath();
    }
}
