/*
 * Reports storage space and formats byte counts. getStorageStats sums StatFs totals over the
 * mounted volumes found by getStoragePaths, and falls back to the data partition when the sum is
 * zero. getStoragePaths reads the volume list through reflection on StorageManager and puts the
 * shared external storage root first. The remaining helpers check shared storage state, read its
 * free bytes, replace an image file with a re-encoded copy and request a media scan.
 */
package app.filetools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import reflect.support.ReflectUtils;

public class StorageUtils {

    /**
     * 根据字节大小输出对应单位的大小字符串
     *
     * @param size byte 大小
     * @return 可读写的字符串
     */
    public static String formatSize(long size) {

        float _GB = 1024.0f * 1024.0f * 1024.0f;
        float _MB = 1024.0f * 1024.0f;
        float _KB = 1024.0f;

        // Units step by 1024 and print one decimal: 1536 gives "1.5 KB" and 1073741824 gives "1.0
        // GB". The KB test is strict, so exactly 1024 prints "1024 B", and negative sizes also
        // print as bytes.
        if (size >= _GB) {
            return String.format(Locale.CHINA, "%.1f GB", size / _GB);
        } else if (size >= _MB) {
            return String.format(Locale.CHINA, "%.1f MB", size / _MB);
        } else if (size > _KB) {
            return String.format(Locale.CHINA, "%.1f KB", size / _KB);
        } else {
            return String.format(Locale.CHINA, "%d B", size);
        }
    }

    /**
     * 获取手机内部空间大小
     *
     * @param context 上下文
     * @return 存储总空间数据
     */
    public static StorageStats getInternalStorageStats(Context context) {

        String internalPath = Environment.getDataDirectory().getPath();

        StatFs fs = new StatFs(internalPath);
        // Bytes are block counts times block size. Available blocks are those usable by apps, not
        // the raw free count.
        long blockSize = fs.getBlockSizeLong();

        long total = fs.getBlockCountLong();
        long free = fs.getAvailableBlocksLong();

        StorageStats stats = new StorageStats();
        stats.totalBytes = total * blockSize;
        stats.freeBytes = free * blockSize;
        return stats;
    }

    public static StorageStats getStorageStats(Context context) {
        List<String> paths = getStoragePaths(context);
        if (paths == null || paths.isEmpty()) {
            return getInternalStorageStats(context);
        }

        StorageStats storageStats = new StorageStats();
        for (String path : paths) {
            // A path that StatFs cannot read is skipped after printing a trace, so the sum covers
            // only readable volumes.
            try {
                StatFs stat = new StatFs(path);
                final long blockSize = stat.getBlockSizeLong();
                final long totalBlocks = stat.getBlockCountLong();
                final long availableBlocks = stat.getAvailableBlocksLong();

                storageStats.totalBytes += (totalBlocks * blockSize);
                storageStats.freeBytes += (availableBlocks * blockSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If no volume contributed any bytes, the data partition's figures are returned instead.
        if (storageStats.totalBytes <= 0) {
            storageStats = getInternalStorageStats(context);
        }

        return storageStats;
    }

    /**
     * 获取存储地址
     *
     * @param ctx 上下文
     * @return 存储路径地址
     */
    public static List<String> getStoragePaths(Context ctx) {

        List<String> paths = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) ctx
                .getSystemService(Context.STORAGE_SERVICE);

        try {
            // getVolumePaths and getVolumeState are looked up by name at runtime. If a lookup or
            // call throws, the list keeps the paths collected so far, and the root handling below
            // still runs.
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            String[] storages = (String[]) ReflectUtils
                    .invoke(getVolumePaths, storageManager, new Object[0]);
            if (storages != null) {
                Method getVolumeState = storageManager.getClass()
                        .getMethod("getVolumeState", String.class);
                for (String storage : storages) {
                    String state = (String) ReflectUtils.invoke(getVolumeState, storageManager,
                            new Object[]{storage});
                    // Only volumes reported as mounted are kept.
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        paths.add(storage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The external root is removed and reinserted at index 0, so it appears exactly once and
        // first. When nothing was found it becomes the only entry, so the result is never empty.
        if (paths.isEmpty()) {
            paths.add(externalRoot);
        } else {
            paths.remove(externalRoot);
            paths.add(0, externalRoot);
        }

        return paths;
    }

    /** Whether shared storage is mounted and can be read. */
    public static boolean isStorageReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on shared storage. */
    public static long getAvailableBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public static long availableBytes() {
        return getAvailableBytes();
    }

    /**
     * Re-encodes the image at path and moves the result over it (as FileUtils.renameFile).
     */
    public static boolean renameFile(android.content.Context context, String path) {
        try {
            java.io.File compressed = ImageCompressor.compress(context, path);
            java.io.File target = new java.io.File(path);
            // As in FileUtils.renameFile, a move that fails (e.g. across volumes) copies the bytes over.
            if (!compressed.renameTo(target)) {
                FileUtils.copyFile(compressed, target);
                // The temporary compressed file is deleted only after the copy succeeds. Any
                // exception, from compressing or from copying, makes the method return false.
                compressed.delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks the media scanner to re-read path. */
    public static void scanMediaFile(android.content.Context context, String path, boolean isDirectory) {
        // A null MIME array leaves the scanner to infer the type itself, and no completion
        // callback is registered.
        android.media.MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
