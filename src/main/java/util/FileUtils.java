/*
 * Gives the app's folders, parses paths and names, checks, creates and recursively deletes files,
 * and reports storage and memory figures. The app folders come from the context that context()
 * takes from AppContext; when that is null they fall back to system folders, and each passes
 * through withSlash so callers can append a name directly. Name helpers work only on the text of a
 * path split at '/', while checks and creation go to the file system. Many public methods are
 * other names for one helper and return the same result.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File and storage helpers shared by the modules. Paths of the app's own folders end with '/'.
 */
public final class FileUtils {

    /** Size and free space of one storage root, in bytes. */
    public static class StorageInfo {
        /**
         * The path given to getStorageInfo; size and available keep 0 when StatFs fails on it.
         */
        public String path;
        public long size;
        public long available;
    }

    /**
     * Kept with the leading dot and in lower case, because isVideoFile and isSupportedPath compare
     * them with getExtension(path, true) lowered by Locale.ROOT.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".avi", ".mov", ".wmv", ".flv", ".webm", ".ts", ".m4v", ".mpg", ".mpeg"};
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic", ".heif"};

    private FileUtils() {
    }

    /**
     * May be null; the folder getters below check for that before using it.
     */
    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    /**
     * Adds File.separator once: "/a/b" becomes "/a/b/", and "/a/b/" is left as it is.
     */
    private static String withSlash(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    // ---- the app's folders ----

    /** The app's own folder on the shared storage. */
    public static String getRootPath() {
        // The app's folder on external storage comes first; getExternalFilesDir returns null when
        // that storage is unavailable, and then the internal files folder is used, or the shared
        // storage root when there is no context.
        Context context = context();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context != null ? context.getFilesDir() : Environment.getExternalStorageDirectory();
        }
        // The result of mkdirs is not checked, so the path is returned even if the folder could
        // not be made.
        dir.mkdirs();
        return withSlash(dir.getAbsolutePath());
    }

    /**
     * getRootDir, getAppDir and getStoragePath all return exactly getRootPath().
     */
    public static String getRootDir() {
        return getRootPath();
    }

    public static String getAppDir() {
        return getRootPath();
    }

    public static String getStoragePath() {
        return getRootPath();
    }

    public static String getTempDir() {
        Context context = context();
        // Without a context, the JVM temp folder named by java.io.tmpdir is used.
        File dir = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getCacheDir();
        dir.mkdirs();
        return withSlash(dir.getAbsolutePath());
    }

    public static String getCacheDirPath() {
        Context context = context();
        if (context == null) {
            return getTempDir();
        }
        // External cache first, internal cache when external storage is unavailable; unlike
        // getTempDir, this folder is not created here.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return withSlash(dir.getAbsolutePath());
    }

    public static String getDownloadDirectory() {
        // Returned without the trailing '/' that the app's own folders carry.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static File getDatabaseDir(Context context) {
        // The context argument is not read; the folder always sits under getRootPath() and is
        // created if missing.
        File dir = new File(getRootPath(), "databases");
        dir.mkdirs();
        return dir;
    }

    // ---- names and paths ----

    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        // Collapses runs of '/' and drops one trailing '/', except for the root alone, then lowers
        // the case, so "/A//b/" becomes "/a/b"; the result suits comparing paths, not opening
        // files.
        String p = path.replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.toLowerCase(Locale.ROOT);
    }

    public static String getFileName(String path) {
        return getFileName(path, true);
    }

    /** The last path segment, with or without its extension. */
    public static String getFileName(String path, boolean withExtension) {
        if (path == null) {
            return "";
        }
        String p = path;
        // Trailing slashes are stripped first so "/a/b/" gives "b"; "/" alone stays and gives "".
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int slash = p.lastIndexOf('/');
        String name = slash >= 0 ? p.substring(slash + 1) : p;
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps names that start with a dot whole: ".nomedia" stays ".nomedia", while
            // "a.tar.gz" becomes "a.tar".
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    public static String getNameFromPath(String path) {
        return getFileName(path, true);
    }

    public static String getNameWithoutExtension(String path) {
        return getFileName(path, false);
    }

    public static String getTitle(String path) {
        return getFileName(path, false);
    }

    public static String getFileTitle(String path) {
        return getFileName(path, false);
    }

    /** The folder name; full: the whole folder path. */
    public static String getDisplayName(String path, boolean full) {
        if (path == null) {
            return "";
        }
        // Without full this returns the last segment of path, so "/a/b" gives "b".
        return full ? path : getFileName(path, true);
    }

    /** The extension, with its dot when withDot, "" when there is none. */
    public static String getExtension(String path, boolean withDot) {
        if (path == null) {
            return "";
        }
        // Only the last segment is searched, so a dot in a folder name is not taken; here a
        // leading dot counts, and ".nomedia" gives "nomedia".
        String name = getFileName(path, true);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    public static String getParentPath(String path) {
        return getParentPath(path, true);
    }

    /** The folder that holds path; withSlash: ending with '/'. */
    public static String getParentPath(String path, boolean withSlash) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return "";
        }
        // "/a/b.jpg" gives "/a/" or "/a"; a path with no '/', such as "b.jpg", gives "".
        return withSlash ? path.substring(0, slash + 1) : path.substring(0, slash);
    }

    /** The folder of a path, shown after a label. */
    public static String getPathInfo(String path) {
        // Example: "/a/b.jpg" gives " (/a)".
        return " (" + getParentPath(path, false) + ")";
    }

    /** A path that names no existing file: "name(1).ext", "name(2).ext"... */
    public static String getUniquePath(String path, String extension) {
        if (path == null) {
            return null;
        }
        // With extension null the path's own extension is used: for "/a/b.jpg", ext is ".jpg" and
        // base "/a/b". If the given extension is not at the end of path, the whole path is the
        // base and the extension is appended.
        String ext = extension != null ? extension : getExtension(path, true);
        String base = path.endsWith(ext) ? path.substring(0, path.length() - ext.length()) : path;
        String candidate = base + ext;
        int i = 1;
        // Tries "/a/b.jpg", then "/a/b(1).jpg", "/a/b(2).jpg" and so on, returning the first that
        // does not exist.
        while (new File(candidate).exists()) {
            candidate = base + "(" + i++ + ")" + ext;
        }
        return candidate;
    }

    /** The path itself, or the folder of the app joined with it when it is relative. */
    public static String resolvePath(String path, String parent) {
        if (path == null) {
            return null;
        }
        // Absolute paths are returned unchanged; relative ones are joined to parent, or to
        // getRootPath() when parent is null, so "x.jpg" with "/a" gives "/a/x.jpg".
        if (path.startsWith(File.separator)) {
            return path;
        }
        return withSlash(parent != null ? parent : getRootPath()) + path;
    }

    // ---- checks ----

    public static boolean exists(String path) {
        // TextUtils.isEmpty covers both null and "".
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isExistingFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** A file that exists and is not empty. */
    public static boolean isViable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A zero-length file counts as not viable, and so does a folder.
        return file.isFile() && file.length() > 0;
    }

    public static boolean isVideoFile(String path) {
        String ext = getExtension(path, true).toLowerCase(Locale.ROOT);
        for (String e : VIDEO_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedPath(String path) {
        // Image extensions are checked here; anything else is accepted only if isVideoFile accepts
        // it.
        String ext = getExtension(path, true).toLowerCase(Locale.ROOT);
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return isVideoFile(path);
    }

    /** A path outside the primary storage, i.e. on an SD card or USB volume. */
    public static boolean isExternalPath(String path) {
        if (path == null) {
            return false;
        }
        // Example: with primary "/storage/emulated/0", "/storage/1234-ABCD/x.jpg" is external and
        // "/storage/emulated/0/x.jpg" is not; paths outside "/storage/" are never external.
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.startsWith("/storage/") && !path.startsWith(primary);
    }

    public static boolean isOnSdCard(String path) {
        return isExternalPath(path);
    }

    /** The file's extension, with its dot when withDot ("" when it has none). */
    public static String getSuffix(String path, boolean withDot) {
        // Unlike getExtension, path must not be null here, and the name comes from File.getName.
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    public static String getCopyPath(String path, String newName) {
        // Delegates to the FileUtils class of the app.storage package.
        return app.storage.FileUtils.getCopyPath(path, newName);
    }

    public static boolean isExternalStoragePath(Context context, String path) {
        return isExternalPath(path);
    }

    /** Android/data and Android/obb can't be written without special access. */
    public static boolean isRestrictedPath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        // Matching ignores case and needs a '/' after the folder name, so
        // "/storage/emulated/0/Android/data/x" matches but a path ending in "/Android/data" does
        // not.
        return lower.contains("/android/data/") || lower.contains("/android/obb/");
    }

    // ---- create and delete ----

    /** Creates the file when missing; makeParents: create its folders first. */
    public static boolean createFile(String path, boolean makeParents) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // An existing entry is not touched; the result then says whether it is a file, so an
        // existing folder gives false.
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        // The parent folder is made whenever it is missing, because createNewFile needs it to
        // exist.
        if (parent != null && (makeParents || !parent.exists())) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false if the file appeared in the meantime; an IOException is
            // logged and also gives false.
            return file.createNewFile();
        } catch (IOException e) {
            Logger.e("FileUtils", e);
            return false;
        }
    }

    public static boolean ensureFile(String path, boolean makeParents) {
        return createFile(path, makeParents);
    }

    public static boolean prepareFile(String path, boolean makeParents) {
        return createFile(path, makeParents);
    }

    /** Creates the folder; clear: delete what it holds first. */
    public static boolean createDirectory(String path, boolean clear) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // clear removes the folder itself together with its content, and mkdirs then makes it
        // again, empty.
        if (clear && dir.exists()) {
            delete(dir);
        }
        // An existing folder counts as success; a plain file at that path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a folder that is not empty; a child that
        // can't be deleted makes the folder's own delete fail too.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // Only the result for the top entry is returned.
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    // ---- storage and memory ----

    /** Paths of the mounted storage volumes, the primary first. */
    public static List<String> getVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // The primary storage is always first, whatever the volumes report.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // StorageVolume.getDirectory exists from API 30 (R); below that only the primary path is
        // returned.
        if (sm != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                File dir = volume.getDirectory();
                // Only mounted volumes are added, and the primary, already listed, is skipped so
                // no path appears twice.
                if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()) && !paths.contains(dir.getAbsolutePath())) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    public static List<String> getStoragePaths(Context context) {
        return getVolumePaths(context);
    }

    public static List<String> getStorageRoots(Context context) {
        return getVolumePaths(context);
    }

    public static List<String> getMountDevices(Context context) {
        return getVolumePaths(context);
    }

    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        info.path = path;
        try {
            // Any failure, such as a path StatFs can't read, is logged, and the info comes back
            // with size and available at 0.
            StatFs stat = new StatFs(path);
            info.size = stat.getTotalBytes();
            info.available = stat.getAvailableBytes();
        } catch (Exception e) {
            Logger.e("FileUtils", e);
        }
        return info;
    }

    /** Total RAM in bytes. */
    public static long getTotalBytes(Context context) {
        return getTotalMemory(context);
    }

    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Without the service the MemoryInfo stays unfilled and 0 is returned; getAvailableMemory
        // behaves the same way for availMem.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info.totalMem;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info.availMem;
    }

    /**
     * The path of a vault file under its original name: originalName in the folder of path, or
     * path itself when no original name is known. (added by gallery-app for PrivacyProvider)
     */
    public static String buildOriginalPath(String path, String originalName) {
        // A null path, or a null or empty name, returns path unchanged.
        if (path == null || originalName == null || originalName.isEmpty()) {
            return path;
        }
        String parent = new java.io.File(path).getParent();
        // Example: "/vault/x.bin" with "a.jpg" gives "/vault/a.jpg"; a path with no parent gives
        // just "a.jpg".
        return parent == null ? originalName : parent + java.io.File.separator + originalName;
    }
}
