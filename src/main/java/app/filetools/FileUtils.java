/*
 * Gathers file helpers for the clean-up screens: summing a directory tree's size, replacing an
 * image with its compressed copy, building a URI another app can open, launching that app, and
 * asking the media scanner to index a path. openFile builds on getFileUri, and both use the same
 * VersionCheck test to choose between a FileProvider content URI with grant flags and a plain file
 * URI. renameFile falls back to copyFile only when a direct rename fails.
 */
package app.filetools;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.clean.dialog.AppDetailDialog;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import app.selmevio.AppInfoFactory;
import util.ToastUtils;
import util.VersionCheck;
import app.resources.StringRes;

public class FileUtils {

    /**
     * Walks the tree breadth-first, using the list as a queue instead of recursing, so deep trees
     * cannot overflow the stack. A directory whose listing returns null adds nothing, and a plain
     * file passed in returns its own length. Example: a folder holding a 10-byte file and a
     * subfolder with a 5-byte file gives 15.
     */
    public static long getDirectorySize(File file) {
        long size = 0;
        List<File> list = new LinkedList<>();
        list.add(file);
        while (!list.isEmpty()) {
            file = list.remove(0);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        list.add(files[i]);
                    }
                }
            } else {
                size += file.length();
            }
        }
        return size;
    }

    public static boolean renameFile(Context context, String path) {
        try {
            // The image is re-encoded into the cache, then moved over the original path.
            // Any failure in this lookup, including an empty result, lands in the catch and
            // returns false.
            File oldFile = ImageCompressor.compress(context, path);
            File newFile = new File(path);
            // When renameTo fails (e.g. across volumes), the bytes are copied over and the cache copy removed.
            if (!oldFile.renameTo(newFile)) {
                copyFile(oldFile, newFile);
                oldFile.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 8 KB chunks after FileOutputStream has truncated dst. Try-with-resources closes
     * both streams even when a read or write throws, and the exception then reaches the caller.
     */
    static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    public static Uri getFileUri(Context context, String pathName) {
        Uri uri = null;
        if (VersionCheck.isFileProviderRequired()) {
            File file = new File(pathName);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".authorities.fileprovider", file);
        }
        if (uri == null) {
            uri = Uri.fromFile(new File(pathName));
        }
        return uri;
    }

    // 用外部应用打开文件
    public static void openFile(BaseActivity activity, AppInfo appInfo) {
        // Files in MimeTypes category 6 need the install-packages permission; without it the
        // dialog is shown instead of starting an intent. A null appInfo skips this check and then
        // fails inside the try, ending in the failure toast.
        if (appInfo != null && MimeTypes.getMimeType(appInfo.getPath()).type == 6
                && !PermissionUtils.hasPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES, activity.getPackageName())) {
            AppDetailDialog.showFileDialog(activity, appInfo, null);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String mimeType = AppInfoFactory.getMimeType(appInfo);
            Log.d("FileUtils", "打开文件的类型：" + mimeType);
            intent.setDataAndType(getFileUri(activity, appInfo.getPath()), mimeType);
            if (VersionCheck.isFileProviderRequired()) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // If no app handles the type, startActivity throws, and the user sees the
            // open_file_failed toast instead of a crash.
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.d("whlog", "openFile: " + e.toString());
            e.printStackTrace();
            ToastUtils.show(activity, StringRes.open_file_failed);
        }
    }

    /**
     * The scan runs asynchronously and its callback only logs the path and the resulting URI.
     * Passing null MIME types lets the scanner infer the type from the file extension.
     */
    public static void scanMediaFile(Context context, String path, boolean isDirectory) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("*******", "Scanned " + path + ":");
                    Log.i("*******", "-> uri=" + uri);
                }
            });
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
