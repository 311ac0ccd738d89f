/*
 * Turns card paths into SAF document URIs and uses them to create folders, copy files onto the
 * card and delete documents. Every call needs a stored tree id and a path under the card root that
 * StorageUtil gives; otherwise it returns an empty string, null or false. Copies go through
 * StorageRenameHelper.copyStream, which polls the FileOperationTask, and the same task check gates
 * deletion.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.file.operation.FileOperationTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work on the SD card through the SAF tree stored in StoragePrefs.
 */
public class StorageFileHelper {

    /**
     * The document URI of a path on the SD card, e.g. ".../tree/1234-5678%3A/document/1234-5678%3ADCIM%2Fa.jpg".
     * Empty when no tree was granted or the path is not on the card.
     */
    public static String getDocumentUri(Context context, String path) {
        String treeId = StoragePrefs.getInstance().getTreeId();
        String root = StorageUtil.getSdCardPath(context);
        if (TextUtils.isEmpty(treeId) || TextUtils.isEmpty(root) || path == null || !path.startsWith(root)) {
            return "";
        }
        // Strips the card root and any leading separator, so Uri.encode turns the remaining
        // separators into %2F and the path follows the tree id directly.
        String relative = path.substring(root.length());
        if (relative.startsWith(File.separator)) {
            relative = relative.substring(1);
        }
        return StoragePrefs.TREE_PREFIX + treeId + "/document/" + treeId + Uri.encode(relative);
    }

    private static DocumentFile getDocument(Context context, String path) {
        String uri = getDocumentUri(context, path);
        return TextUtils.isEmpty(uri) ? null : DocumentFile.fromSingleUri(context, Uri.parse(uri));
    }

    /**
     * Creates every missing directory of path on the SD card; returns the directory or null.
     */
    public static DocumentFile createDirectory(Context context, String path) {
        String treeUri = StoragePrefs.getInstance().getTreeUri();
        String root = StorageUtil.getSdCardPath(context);
        if (TextUtils.isEmpty(treeUri) || TextUtils.isEmpty(root) || path == null || !path.startsWith(root)) {
            return null;
        }
        DocumentFile current = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        // A leading separator makes the first segment empty, and that segment is skipped; each
        // other segment is found or created under the previous folder.
        for (String name : path.substring(root.length()).split(File.separator)) {
            if (current == null || name.isEmpty()) {
                continue;
            }
            DocumentFile child = current.findFile(name);
            // If createDirectory fails, current stays null for the remaining segments and the
            // method returns null.
            current = child != null ? child : current.createDirectory(name);
        }
        return current;
    }

    /**
     * Copies src to dst on the SD card (moves it when deleteSource). Returns dst's path on success,
     * "" on failure.
     */
    public static String copyDocument(Context context, File src, File dst, boolean deleteSource, FileOperationTask op) {
        DocumentFile dir = createDirectory(context, dst.getParent());
        if (dir == null || !src.exists()) {
            return "";
        }
        // Removes a document of the same name first, so the new document replaces it.
        DocumentFile old = dir.findFile(dst.getName());
        if (old != null) {
            old.delete();
        }
        DocumentFile target = dir.createFile("application/octet-stream", dst.getName());
        if (target == null) {
            return "";
        }
        boolean copied;
        try (InputStream in = new FileInputStream(src); OutputStream out = context.getContentResolver().openOutputStream(target.getUri())) {
            copied = out != null && StorageRenameHelper.copyStream(in, out, op);
        } catch (Exception e) {
            copied = false;
        }
        // Deletes the half-written target, so a failed or stopped copy leaves nothing at dst.
        if (!copied) {
            target.delete();
            return "";
        }
        // The source is removed through java.io first, then through SAF; if both fail the copy
        // stays but the call reports failure.
        if (deleteSource && !src.delete() && !deleteDocument(context, src.getAbsolutePath(), op)) {
            return "";
        }
        return dst.getAbsolutePath();
    }

    public static boolean deleteDocument(Context context, String path, FileOperationTask op) {
        // A stopped task deletes nothing and reports false.
        if (FileOperationTask.shouldStop(op)) {
            return false;
        }
        DocumentFile document = getDocument(context, path);
        try {
            return document != null && DocumentsContract.deleteDocument(context.getContentResolver(), document.getUri());
        } catch (Exception e) {
            return false;
        }
    }
}
