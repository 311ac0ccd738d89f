package app.fileutils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.AppContext;
import util.FileUtils;

/**
 * File helpers of the settings screen (clear cache, restore from a picked file).
 */
public class FileUtil {

    /** The shared folder the downloads go to under scoped storage. */
    public static final String defaultDir = Environment.DIRECTORY_DOWNLOADS;

    /** Deletes the folder with everything in it. */
    public static boolean deleteDir(File dir) {
        return dir != null && FileUtils.delete(dir);
    }

    public static boolean deleteFile(File file) {
        return file != null && FileUtils.deleteFile(file);
    }

    /**
     * A file:// Uri gives its file; other content is copied into the cache folder first.
     */
    public static File getFileFromUri(Uri uri, Context context) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
        return out;
    }

    /** The folder backups of bookmarks and history are kept in (Download/WebBrowser/Backup/<package>). */
    public static File getBackupDir() {
        return new File(Environment.getExternalStoragePublicDirectory(defaultDir),
                "WebBrowser/Backup/" + AppContext.getInstance().getContext().getPackageName());
    }

    /** The newest file of the backup folder, or null when there is none. */
    public static File getBackupFile() {
        File[] files = getBackupDir().listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    /** Deletes the backup folder; false when there was nothing to delete or it could not be deleted. */
    public static boolean deleteBackup() {
        File dir = getBackupDir();
        return dir.exists() && deleteDir(dir);
    }
}
