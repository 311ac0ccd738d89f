package common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.List;

import util.AppContext;
import util.FileUtils;

/**
 * Storage volumes of the device and their free space.
 */
public class StorageUtils {

    /**
     * Free space of a volume: size is the bytes available to the app.
     */
    public static class FileInfo {
        public long size;
    }

    /**
     * The root folder of every mounted volume, the primary one first.
     */
    public static List<String> getStorageRoots(Context context) {
        return FileUtils.getStorageRoots(context);
    }

    /**
     * True for a path on a removable volume rather than the primary storage.
     */
    public static boolean isOnSdCard(String path) {
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path != null && path.startsWith("/storage/") && !path.startsWith(primary);
    }

    public static boolean isSecondaryStorage(Context context, String path) {
        return isOnSdCard(path);
    }

    public static FileInfo getStorageInfo(String path) {
        FileInfo info = new FileInfo();
        try {
            info.size = new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            info.size = new File(path).getUsableSpace();
        }
        return info;
    }

    /**
     * The app's folder on external storage, ending with a separator.
     */
    public static String getAppExternalDir() {
        Context context = AppContext.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
