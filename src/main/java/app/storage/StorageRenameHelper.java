package app.storage;

import android.content.Context;

import app.file.operation.FileOperationTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies, moves and deletes files through java.io. The running task is polled between blocks, so
 * a stopped task ends the copy and leaves no partial destination.
 */
public class StorageRenameHelper {

    /**
     * Copies src to dst (moves it when deleteSource). Returns dst's path on success, "" on failure.
     */
    public static String copyFile(Context context, File src, File dst, boolean deleteSource, FileOperationTask op) {
        if (src == null || dst == null || !src.exists()) {
            return "";
        }
        if (deleteSource && src.renameTo(dst)) {
            return dst.getAbsolutePath();
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!copyStream(src, dst, op)) {
            dst.delete();
            return "";
        }
        dst.setLastModified(src.lastModified());
        if (deleteSource && !src.delete()) {
            return "";
        }
        return dst.getAbsolutePath();
    }

    static boolean copyStream(File src, File dst, FileOperationTask op) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            return copyStream(in, out, op);
        } catch (Exception e) {
            return false;
        }
    }

    static boolean copyStream(InputStream in, OutputStream out, FileOperationTask op) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (FileOperationTask.shouldStop(op)) {
                return false;
            }
            out.write(buffer, 0, read);
        }
        out.flush();
        return true;
    }

    /**
     * Deletes a file, or a directory with its content. True when nothing is left at path.
     */
    public static boolean deleteFile(String path, FileOperationTask op) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return delete(file, op) && !file.exists();
    }

    private static boolean delete(File file, FileOperationTask op) {
        if (FileOperationTask.shouldStop(op)) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child, op);
            }
        }
        return file.delete();
    }
}
