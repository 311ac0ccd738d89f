/*
 * Static file helpers for the gallery. They check the size and type of media entries, build album
 * and cache paths, check free space before a copy, and find the vault folders and the restore
 * target on each storage volume. Storage roots come from StorageUtils and album locations from
 * StoragePaths, so path results change with the Android version and the mounted volumes.
 */
package app.gallery.ui;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.List;

import app.gallery.album.AlbumHelper;
import util.AppContext;
import util.Logger;
import common.StorageUtils;
import common.ToastHelper;
import app.data.ImageDatabase;
import app.res.StringIds2;

public class FileUtils {
    /**
     * Any image up to 10000 px per side passes. A path ending in lowercase ".jpg" may go up to
     * 80000 px per side. Example: a 20000 x 5000 image passes as "a.jpg" but fails as "a.JPG" or
     * "a.png".
     */
    public static boolean isSupportedImage(ImageEntity item) {
        return item.getWidth() <= 10000 && item.getHeight() <= 10000
                || item.getHeight() <= 80000 && item.getWidth() <= 80000 && item.getPath().endsWith(".jpg");
    }

    public static void deleteEmptyFolders() {
        File[] dirs = new File(StoragePaths.getAlbumPath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (dirs == null || dirs.length == 0) {
            return;
        }
        // File.delete() removes a directory only when it is empty. So only empty direct subfolders
        // of the album path are removed, and deeper levels are never visited.
        for (File dir : dirs) {
            if (dir.isDirectory()) {
                dir.delete();
            }
        }
    }

    public static String getParentPath(String srcPath) {
        // A null path gives "", but a path with no parent still returns null from getParent().
        if (srcPath == null) return "";
        return new File(srcPath).getParent();
    }

    public static File getFolderFile(String path) {
        return new File(StoragePaths.getAlbumPath(), path + File.separator);
    }

    public static long getParentModified(String path) {
        File file = new File(path);
        String parentPath = file.getParent();
        // The path must have a parent; otherwise new File(null) throws NullPointerException.
        return new File(parentPath).lastModified();
    }

    public static String newAlbumName(Context context) {
        List folders = ImageDatabase.getInstance().getAllAlbums(false);
        // Tries "<default name> 1" through "<default name> 999" and returns the first one whose
        // full album path no existing album uses. Returns "" when all are taken.
        for (int i = 1; i < 1000; i++) {
            String result = context.getString(StringIds2.defaultAlbumName) + " " + i;
            if (!AlbumHelper.containsAlbumPath(folders, StoragePaths.getAlbumPath() + result)) {
                return result;
            }
        }
        return "";
    }


    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        return file.getName();
    }

    public static String getCachePath(String folderName) {
        Context context = AppContext.getInstance().getContext();
        File root = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/"
                + context.getPackageName() + "/cache/");
        // Prefers Android/data/<package>/cache on primary storage. When that folder cannot be
        // created, it falls back to getExternalCacheDir(); if that is null, the path that could
        // not be created is still returned. The result always ends in "/".
        if (!root.exists()) {
            if (!root.mkdirs()) {
                try {
                    File cacheDir = context.getExternalCacheDir();
                    if (cacheDir != null) {
                        root = cacheDir;
                    }
                } catch (Exception e) {
                    Logger.d("GiftUtils", e);
                }
            }
        }
        return root.getAbsolutePath() + "/" + folderName + "/";
    }

    public static String getTargetPath(ImageEntity item, String newName) {
        // Files the app cannot write in place are sent to DCIM/Camera instead of their own folder.
        if (!MediaUriUtils.canWriteToPath(item.getPath())) {
            String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + "/Camera";
            return dcimPath + "/" + newName;
        }
        File srcFile = new File(item.getPath());
        return srcFile.getParent() + "/" + newName;
    }

    public static boolean hasEnoughSpace(Context context, List<ImageEntity> list, String targetPath) {
        long totalSize = 0L;
        if (list != null) {
            for (ImageEntity item : list) {
                totalSize += item.getSize();
            }
        }
        List<String> paths = StorageUtils.getStorageRoots(AppContext.getInstance().getContext());
        String selectedPath = targetPath;
        // There is no break, so the last root contained in targetPath wins. When no root matches,
        // the free space of the target path itself is measured.
        for (String path : paths) {
            if (targetPath.contains(path)) {
                selectedPath = path;
            }
        }
        StorageUtils.FileInfo stat = StorageUtils.getStorageInfo(selectedPath);
        // Needs strictly more free space than the total. Equal sizes count as not enough, and the
        // toast then shows both sizes.
        boolean enough = stat.size > totalSize;
        if (!enough) {
            String need = Formatter.formatFileSize(context, totalSize).toUpperCase();
            String avail = Formatter.formatFileSize(context, stat.size).toUpperCase();
            ToastHelper.show(context, context.getString(StringIds2.insufficientStorage, need, avail));
        }
        return enough;
    }

    public static boolean isGifFile(String filePath) {
        byte[] buf = new byte[3];
        try {
            FileInputStream fis = new FileInputStream(filePath);
            // Files shorter than three bytes, or files that cannot be read, are not GIFs.
            int n = fis.read(buf);
            fis.close();
            if (n != 3) return false;
        } catch (Exception e) {
            return false;
        }
        // "GIF" file signature
        return buf[0] == 0x47 && buf[1] == 0x49 && buf[2] == 0x46;
    }

    public static boolean isGifEntity(ImageEntity entity) {
        if (!entity.isImage()) return false;
        // Private and trashed items are judged by getOriginalPath(), all others by getPath().
        String path = entity.isPrivate() || entity.isTrashed() ? entity.getOriginalPath() : entity.getPath();
        return isGifPath(path);
    }

    public static boolean isGifPath(String path) {
        // The suffix check ignores case; isTifPath below matches ".tif" only, not ".tiff".
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif");
    }

    public static boolean isSvgEntity(ImageEntity entity) {
        if (!entity.isImage()) return false;
        String path = entity.isPrivate() || entity.isTrashed() ? entity.getOriginalPath() : entity.getPath();
        return isSvgPath(path);
    }

    public static boolean isSvgPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".svg");
    }

    public static boolean isTifPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".tif");
    }

    public static boolean isWebpEntity(ImageEntity entity) {
        if (!entity.isImage()) return false;
        String path = entity.isPrivate() || entity.isTrashed() ? entity.getOriginalPath() : entity.getPath();
        return isWebpPath(path);
    }

    public static boolean isWebpPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".webp");
    }

    public static boolean touchFile(String path) {
        try {
            // Returns false when the time could not be set, for example for a missing file.
            return new File(path).setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
            return false;
        }
    }

    /** The vault folder on the primary storage (hidden files "ijoy_hf_..." and trashed "ijoy_tf_..."). */
    public static String getPrimaryPrivateDirectory(Context context) {
        return StoragePaths.getHidePrivatePath(context);
    }

    /** The same vault folder on the first removable storage, or "" when there is none. */
    public static String getSecondaryPrivateDirectory(Context context) {
        String primaryRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Assumes the primary vault path starts with the primary root. Example: root
        // "/storage/emulated/0" leaves "/PhotoGalleryPrivate/Hide_File/<package>", which is then
        // added to a removable root such as "/storage/sd".
        String relative = getPrimaryPrivateDirectory(context).substring(primaryRoot.length());
        for (String root : StorageUtils.getStorageRoots(context)) {
            // Only the first non-primary root that is on an SD card is used.
            if (root != null && !root.equals(primaryRoot) && StorageUtils.isOnSdCard(root)) {
                return new File(root, relative).getAbsolutePath();
            }
        }
        return "";
    }

    /** The album folder, on the storage that holds path, where a hidden file is restored to. */
    public static String getOriginalDirectory(Context context, String path) {
        // Starts from the primary root, so a path on no known volume is restored under primary
        // storage. Example: "/storage/sd/DCIM/a.jpg" with a root of "/storage/sd" gives
        // "/storage/sd" plus getAlbumRelativePath().
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String storageRoot : StorageUtils.getStorageRoots(context)) {
            // the longest root that holds path
            if (storageRoot != null && path != null && path.startsWith(storageRoot)
                    && (!path.startsWith(root) || storageRoot.length() > root.length())) {
                root = storageRoot;
            }
        }
        return new File(root, StoragePaths.getAlbumRelativePath()).getAbsolutePath();
    }
}
