package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where an edited copy of a hidden (vault) image is written: mode 1 writes it back to the image's
 * original path, any other mode into the public Pictures folder under the same name.
 */
public class StoragePathUtils {

    public static String getPathByMode(Context context, String originalPath, int mode) {
        if (mode == 1) {
            return originalPath;
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new File(originalPath).getName()).getAbsolutePath();
    }
}
