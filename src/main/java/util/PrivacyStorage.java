/*
 * Builds the paths of a hidden storage area on each storage volume, plus names for new files
 * placed in it. Each volume root from StorageHelper gets a fixed hidden privacy folder with a
 * .nomedia marker. New file names are a prefix followed by the current time in milliseconds.
 */
package util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lb.library.storage.StorageHelper;

import java.io.File;
import java.util.List;

import util.FileUtils;

public class PrivacyStorage {
    /**
     * Resolved once when the class loads, and only from the primary external storage.
     */
    private static final String hideDir = Environment.getExternalStorageDirectory().getPath() + "/.GPlayerHide/com.mine.videoplayer/.hideDB/";

    public static void ensureNoMediaFiles(Context context) {
        List<String> storagePaths = StorageHelper.getStoragePaths(context);
        for (int i = 0; i < storagePaths.size(); i++) {
            // The marker sits inside the privacy folder. Media scanners skip a folder holding a
            // .nomedia file, so files kept there stay out of media listings.
            String nomediaPath = getNoMediaPath(storagePaths.get(i));
            if (!FileUtils.exists(nomediaPath)) {
                // Only missing markers are created, so repeated calls leave existing ones alone.
                FileUtils.createFile(nomediaPath, true);
            }
        }
    }

    private static String createHiddenName() {
        // Two calls within the same millisecond yield the same name.
        return "vault_" + System.currentTimeMillis();
    }

    public static void ensureNoMedia(Context context) {
        ensureNoMediaFiles(context);
    }

    private static String createPlayerName() {
        return "player_" + System.currentTimeMillis();
    }

    public static String findStorageRoot(Context context, String filePath) {
        if (null != filePath) {
            List<String> storagePaths = StorageHelper.getStoragePaths(context);
            for (int i = 0; i < storagePaths.size(); i++) {
                // This is a substring match, so the first listed root found anywhere in the path
                // wins. No match, or a null path, gives an empty string.
                if (filePath.contains(storagePaths.get(i))) {
                    return storagePaths.get(i);
                }
            }
        }
        return "";
    }

    public static String getHideDirectory() {
        return hideDir;
    }

    public static String getNoMediaPath(String root) {
        return root + "/.GPlayerHide/com.mine.videoplayer/.privacy/.nomedia";
    }

    public static String getPrivacyDirectory(String root) {
        return root + "/.GPlayerHide/com.mine.videoplayer/.privacy/";
    }

    public static String createPrivacyFilePath(String storagePath) {
        // An empty or null storagePath falls back to the primary external storage.
        String rootPath = TextUtils.isEmpty(storagePath) ? Environment.getExternalStorageDirectory().getPath() : storagePath;
        return getPrivacyDirectory(rootPath) + createHiddenName();
    }

    public static String createDcimFilePath() {
        return Environment.getExternalStorageDirectory() + "/DCIM/" + createPlayerName();
    }

    public static String createSiblingPath(String s) {
        TextUtils.isEmpty(s);
        // The new name goes into the same folder as s.
        return new File(s).getParent() + "/" + createHiddenName();
    }

    public static boolean isExternalPath(String s) {
        // True for a non-null path that does not contain the primary storage path, such as one on
        // another volume. Null gives false.
        return s != null && !s.contains(Environment.getExternalStorageDirectory().getPath());
    }

}
