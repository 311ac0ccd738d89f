/*
 * Gives file-style access to secondary storage volumes through a document tree the user granted,
 * whose id is kept in StoragePrefs. Paths are matched against a cached list of secondary volume
 * roots. For a path inside one, findDocumentFile walks the granted tree from the volume root,
 * creating missing folders and the file, and the result is used to test, open or delete it.
 * saveTreeUri stores the id from a granted tree Uri, such as one returned by the
 * OPEN_DOCUMENT_TREE request that requestSdCardAccess starts.
 */
package app.imagesave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.prisario.base.activity.BActivity;

import app.storage.StoragePrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import util.FileUtils;

public class StorageHelper2 {
    /**
     * Filled once on first use and never cleared, so volumes mounted later are not picked up in
     * this process.
     */
    private static final List<String> storageRoots = new ArrayList<>();

    public static boolean isWritableSdPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // True only for a non-empty path under a secondary root while no tree id has been saved
        // yet.
        return isInStorageRoot(context, new File(path)) && TextUtils.isEmpty(getSavedTreeId());
    }

    public static boolean hasWritePermission(Context context, File file) {
        if (file == null) {
            return false;
        }
        if (isInStorageRoot(context, file)) {
            // findDocumentFile creates missing folders and an empty file, so this check can leave
            // them behind.
            DocumentFile documentFile = findDocumentFile(context, file, file.isDirectory());
            if (documentFile != null && documentFile.exists()) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static void deleteDocumentFile(Context context, File file) {
        if (file == null || !isInStorageRoot(context, file)) {
            return;
        }
        DocumentFile documentFile = findDocumentFile(context, file, file.isDirectory());
        if (documentFile != null && documentFile.exists()) {
            documentFile.delete();
        }
    }

    // Resolves the file inside the granted tree, creating missing directories and the file itself.
    public static DocumentFile findDocumentFile(Context context, File file, boolean isDirectory) {
        String storageRoot = getStorageRoot(context, file);
        boolean isRoot = true;
        String relativePath = null;
        if (storageRoot == null) {
            return null;
        }
        try {
            String canonicalPath = file.getCanonicalPath();
            if (!storageRoot.equals(canonicalPath)) {
                isRoot = false;
                // The relative path drops the root and its separator; e.g. root /storage/VOL and
                // file /storage/VOL/DCIM/a.jpg give DCIM/a.jpg.
                relativePath = canonicalPath.substring(storageRoot.length() + 1);
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e2) {
            isRoot = true;
        }
        String savedTreeId = getSavedTreeId();
        Uri treeUri = null;
        // With several secondary volumes the granted tree is used only for the volume it names.
        if (savedTreeId != null && (getStorageRoots(context).size() < 2 || savedTreeId.equals(new File(storageRoot).getName() + "%3A"))) {
            treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/" + savedTreeId);
        }
        if (treeUri == null) {
            return null;
        }
        DocumentFile current = DocumentFile.fromTreeUri(context, treeUri);
        // When the file is the volume root itself, the tree's top document is the answer.
        if (current == null || isRoot) {
            return current;
        }
        if (!current.exists()) {
            return null;
        }
        String[] parts = relativePath.split("/");
        // Each segment is looked up by display name before anything is created, so existing
        // folders are reused.
        for (int i = 0; i < parts.length; i++) {
            if (current == null) {
                return null;
            }
            DocumentFile child = current.findFile(parts[i]);
            if (child == null) {
                // Only the last segment of a non-directory path is created as a file, with MIME
                // type image; any other missing segment becomes a folder.
                if (i >= parts.length - 1 && !isDirectory) {
                    current = current.createFile("image", parts[i]);
                } else {
                    current = current.createDirectory(parts[i]);
                }
            } else {
                current = child;
            }
        }
        return current;
    }

    private static String getSavedTreeId() {
        return StoragePrefs.getInstance().getTreeId();
    }

    public static String getStorageRoot(Context context, File file) {
        List<String> roots = getStorageRoots(context);
        try {
            for (String root : roots) {
                // Returns the first cached root that is a string prefix of the canonical path, or
                // null when none matches or canonicalisation fails.
                if (file.getCanonicalPath().startsWith(root)) {
                    return root;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Secondary volumes only; the first volume path is skipped.
    private static List<String> getStorageRoots(Context context) {
        List<String> list = storageRoots;
        if (list.size() > 0) {
            return list;
        }
        List<String> volumePaths = FileUtils.getVolumePaths(context);
        for (int i = 0; i < volumePaths.size(); i++) {
            if (i > 0) {
                storageRoots.add(volumePaths.get(i));
            }
        }
        // When only one volume path exists, the fixed /storage/sdcard1 fallback is cached so the
        // list is never empty.
        if (storageRoots.isEmpty()) {
            storageRoots.add("/storage/sdcard1");
        }
        return storageRoots;
    }

    public static OutputStream openOutputStream(Context context, File file) {
        try {
            if (!isInStorageRoot(context, file)) {
                // Paths outside the secondary roots are opened as plain files.
                return new FileOutputStream(file);
            }
            DocumentFile documentFile = findDocumentFile(context, file, false);
            if (documentFile != null && documentFile.exists()) {
                // Returns null when no tree is saved, the tree is not granted for this volume, or
                // the document could not be found or created.
                return context.getContentResolver().openOutputStream(documentFile.getUri());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void requestSdCardAccess(Activity activity) {
        // The request code 8000 must match the one handled in the activity's result callback.
        // dialogs.DetailDialog (the gallery's dialog hub) is not in the build; the same explanation
        // is shown with a plain dialog whose OK opens the folder picker.
        new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(com.prisario.browser.R.string.editor_sd_card_access)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 8000)).show();
    }

    public static boolean isInStorageRoot(Context context, File file) {
        List<String> roots = getStorageRoots(context);
        try {
            for (String root : roots) {
                if (file.getCanonicalPath().startsWith(root)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Keeps the part after the tree prefix up to and including the encoded ':'.
    public static void saveTreeUri(Uri uri) {
        String uriString;
        if (uri != null && !TextUtils.isEmpty(uriString = uri.toString()) && uriString.contains("content://com.android.externalstorage.documents/tree/")) {
            // 53 is the length of the tree prefix, so the id runs from just after it through %3A;
            // e.g. .../tree/VOL%3ADCIM stores VOL%3A.
            saveTreeId(uriString.substring(uriString.indexOf("content://com.android.externalstorage.documents/tree/") + 53, uriString.indexOf("%3A") + 3));
        }
    }

    private static void saveTreeId(String treeId) {
        StoragePrefs.getInstance().setTreeId(treeId);
    }
}
