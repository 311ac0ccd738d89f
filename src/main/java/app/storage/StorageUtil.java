/*
 * Resolves storage roots and relates file paths to them. Volume paths come from FileUtils and are
 * cached in a static list. The card path is the first volume outside the primary external storage
 * directory, and the other methods test path prefixes or strip a root to get a relative folder.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.FileUtils;

public class StorageUtil {

    private static List<String> storagePaths;

    /**
     * Needs at least two volumes and returns the first one not under the primary root; otherwise
     * it returns an empty string. For example, volumes /storage/emulated/0 and /storage/card give
     * /storage/card.
     */
    public static String getSdCardPath(Context context) {
        List<String> paths = getStoragePaths(context);
        if (!paths.isEmpty() && paths.size() >= 2) {
            File storageDir = Environment.getExternalStorageDirectory();
            String primary = storageDir != null ? storageDir.getAbsolutePath() : "";
            for (String path : paths) {
                if (!path.startsWith(primary)) {
                    return path;
                }
            }
        }
        return "";
    }


    public static String getPrimaryStoragePath() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            return externalStorageDirectory.getAbsolutePath();
        }
        return "/storage/emulated/0";
    }

    public static List<String> getStoragePaths(Context context) {
        // An empty cache is filled again on the next call, so a lookup that once found no volumes
        // is retried.
        if (storagePaths == null || storagePaths.isEmpty()) {
            storagePaths = new ArrayList<>();
            storagePaths.addAll(FileUtils.getVolumePaths(context));
        }
        return storagePaths;
    }

    public static boolean isSdCardPath(Context context, String path) {
        String sdCardPath = getSdCardPath(context);
        if (TextUtils.isEmpty(sdCardPath)) {
            return false;
        }
        return path.startsWith(sdCardPath);
    }

    public static boolean isPrimaryStoragePath(String path) {
        String primaryStoragePath = getPrimaryStoragePath();
        if (TextUtils.isEmpty(primaryStoragePath)) {
            return false;
        }
        return path.startsWith(primaryStoragePath);
    }

    public static String getRelativeParentPath(Context context, String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            return Environment.DIRECTORY_DOWNLOADS;
        }
        String sdCardPath = getSdCardPath(context);
        // Strips the primary root, or else the card root when one exists, then takes the parent
        // folder. For example, /storage/emulated/0/DCIM/Camera/a.jpg gives DCIM/Camera, and a file
        // directly under a root gives null.
        String targetPath = isPrimaryStoragePath(outputPath) ? outputPath.replace(getPrimaryStoragePath() + File.separator, "") : TextUtils.isEmpty(sdCardPath) ? outputPath : outputPath.replace(sdCardPath + File.separator, "");
        return new File(targetPath).getParent();
    }

    public static String formatSize(long size) {
        return app.filetools.StorageUtils.formatSize(size);
    }

    /**
     * Total and free bytes of the primary storage.
     */
    public static util.StorageInfo getStorageInfo(Context context) {
        File dir = new File(getPrimaryStoragePath());
        // Falls back to the app's internal files directory when the primary path does not exist.
        if (!dir.exists()) {
            dir = context.getFilesDir();
        }
        return new util.StorageInfo(dir.getTotalSpace(), dir.getUsableSpace());
    }
}
