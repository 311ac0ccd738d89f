/*
 * Process-wide holder of the download location, built from the stored tree URI and the storage
 * policy. initPaths works out the internal and external roots and the download folder name. For an
 * external tree it also derives the document-tree root that it hands to the SafFileOperator. It
 * then falls back to defaults when the chosen place is unusable, and passes the resulting path to
 * DownloadController. refresh, resetToDefault, resetDownloadPath and setStorageUri all rerun
 * initPaths. copyPath picks the document route or plain file copying for each call.
 */
package filesystem;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import app.storage3.StorageUriPrefs;
import download.DownloadController;
import app.gallery.ui.StoragePaths;
import util.ListUtils;
import util.Logger;
import storage.StoragePolicy;

public class StorageManager2 extends BaseFileOperator {
    
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StorageManager2 instance;
    
    private String externalStorageRoot;
    
    private String internalStorageRoot;
    
    /**
     * Chooses which of the two download paths getDownloadPath returns.
     */
    public boolean useInternalStorage = false;
    
    private String internalDownloadPath;
    
    private String externalDownloadPath;
    
    /**
     * Assigned only when an external tree is selected; otherwise it keeps its earlier value.
     */
    private String treeUri;
    
    private String downloadDirName = "";
    
    private final SafFileOperator safHelper = new SafFileOperator();
    
    private final JavaFileOperator fileHelper = new JavaFileOperator();
    
    private StorageManager2() {
        initPaths(StorageUriPrefs.getInstance().getExternalSdcardUri());
    }
    
    private void initPaths(String rootUri) {
        // Both paths are cleared so a path from an earlier call cannot survive a mode change.
        externalDownloadPath = "";
        internalDownloadPath = "";
        List<String> paths = StoragePaths.getStorageRoots();
        // Index 0 is taken as the internal root and index 1, when present, as the external one.
        if (ListUtils.size(paths) > 1) {
            externalStorageRoot = paths.get(1);
        }
        if (ListUtils.size(paths) > 0) {
            internalStorageRoot = paths.get(0);
            // The policy prefix is the internal root without one trailing slash:
            // "/storage/emulated/0/" becomes "/storage/emulated/0".
            StoragePolicy.getInstance().prefix = internalStorageRoot.endsWith("/") ? internalStorageRoot.substring(0, internalStorageRoot.length() - 1) : internalStorageRoot;
        }
        
        // Under scoped storage the folder is the platform Downloads name, and the stored SD flag
        // alone picks internal or external.
        if (StoragePolicy.getInstance().isScopedStorage()) {
            downloadDirName = Environment.DIRECTORY_DOWNLOADS;
            if (StorageUriPrefs.getInstance().isSdStorageEnabled()) {
                useInternalStorage = false;
                externalDownloadPath = externalStorageRoot + "/" + downloadDirName;
            } else {
                useInternalStorage = true;
                internalDownloadPath = internalStorageRoot + "/" + downloadDirName;
            }
        } else {
            String storage;
            if (!TextUtils.isEmpty(rootUri) && rootUri.contains("content://com.android.externalstorage.documents/tree/")) {
                // For a URI that starts with the tree prefix, "...tree/primary%3AMovies" gives
                // storage "primary" and dir name "%3AMovies", trimmed to "Movies" below.
                storage = rootUri.substring(53, rootUri.indexOf("%3A"));
                if (rootUri.length() > storage.length() + 53) {
                    downloadDirName = rootUri.substring(53 + storage.length());
                }
                if (downloadDirName.startsWith("%3A")) {
                    downloadDirName = downloadDirName.substring(3);
                }
                Logger.log("DevLog", "Select Storage Name = " + storage + " Dirs = " + downloadDirName);
            } else {
                // default
                downloadDirName = "Download";
                storage = "primary";
            }
            if ("primary".equals(storage)) {
                useInternalStorage = true;
                if (!TextUtils.isEmpty(downloadDirName)) {
                    try {
                        // The dir name is URL-decoded, so "Movies%2FClips" becomes "Movies/Clips";
                        // the fallback uses the platform default charset.
                        internalDownloadPath = internalStorageRoot + "/" + URLDecoder.decode(downloadDirName, "UTF-8");
                    } catch (Exception e) {
                        internalDownloadPath = internalStorageRoot + "/" + URLDecoder.decode(downloadDirName);
                    }
                }
                
                // Any "%3A" still left in the path becomes "/".
                internalDownloadPath = internalDownloadPath.replaceAll("%3A", "/");
                Logger.log("DevLog", "Internal Storage Path = " + internalDownloadPath);
            } else {
                useInternalStorage = false;
                // The tree URI is rebuilt from the storage id and the undecoded dir name.
                treeUri = "content://com.android.externalstorage.documents/tree/" + storage + "%3A" + downloadDirName;
                if (!TextUtils.isEmpty(downloadDirName)) {
                    try {
                        externalDownloadPath = externalStorageRoot + "/" + URLDecoder.decode(downloadDirName, "UTF-8");
                    } catch (Exception e) {
                        externalDownloadPath = externalStorageRoot + "/" + URLDecoder.decode(downloadDirName);
                    }
                }
                Logger.log("DevLog", "External Storage Path = " + externalDownloadPath);
                // The helper's root is the decoded download folder, so isManagedPath matches only
                // paths inside that folder.
                safHelper.setRootPath(externalDownloadPath);
                safHelper.setRootUri(treeUri);
            }
        }
        
        if (StoragePolicy.getInstance().isScopedStorage()) {
            // Scoped storage with no external root turns the SD flag off; the reset then runs only
            // if a URI was stored or external mode had been chosen.
            if (TextUtils.isEmpty(externalStorageRoot)) {
                StorageUriPrefs.getInstance().setSdStorageEnabled(false);
                if (!TextUtils.isEmpty(rootUri) || !useInternalStorage) {
                    resetToDefault();
                }
            }
        } else {
            // Without scoped storage, a missing download folder turns the SD flag off and resets
            // only when a custom URI was in use. The rerun passes "", so it cannot reset again.
            if (!new File(getDownloadPath()).exists()) {
                StorageUriPrefs.getInstance().setSdStorageEnabled(false);
                if (!TextUtils.isEmpty(rootUri)) {
                    resetToDefault();
                }
            }
        }
        
        
        try {
            // Failures here are only logged, so the paths stay set even if the download controller
            // rejects them.
            DownloadController.getInstance().setDownloadPath(getDownloadPath());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static StorageManager2 getInstance() {
        if (instance == null) {
            synchronized (StorageManager2.class) {
                if (instance == null) {
                    instance = new StorageManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Probes the external download path. If the file probe fails, it falls back to the document
     * check, which may create missing directories in the tree.
     */
    public boolean isDownloadPathWritable() {
        try {
            File file = new File(externalDownloadPath);
            boolean isOK = ensureWritable(file);
            if (!isOK) {
                return safHelper.deleteDocument(file);
            }
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }
    
    /**
     * 重置下载路径
     */
    public void resetDownloadPath() {
        // Resets only in non-scoped external mode when the folder is not writable; the stored URI
        // is cleared before the rebuild.
        if (!StoragePolicy.getInstance().isScopedStorage() && !useInternalStorage && !isDownloadPathWritable()) {
            Logger.log("DevLog","重置下载路径");
            try {
                StorageUriPrefs.getInstance().setExternalSdcardUri("");
                initPaths("");
            } catch (Exception ignored) {
            }
        }
    }
    
    /**
     * 复制文件到新位置
     *
     * @param source          原始文件
     * @param target          目标文件
     * @param isCreateSubPath 是否创建子目录
     * @return 是否成功
     */
    public boolean copyPath(String source, String target, boolean isCreateSubPath) {
        // One trailing separator is stripped from each side, so the child paths built later do not
        // double it.
        String separator = File.separator;
        if (source.endsWith(separator)) {
            source = source.substring(0, source.length() - 1);
        }
        if (target.endsWith(separator)) {
            target = target.substring(0, target.length() - 1);
        }
        File sourceFile = new File(source);
        File targetFile = new File(target);
        // The document route is chosen when either side is managed and fails the writability
        // probe; otherwise plain java.io copying is used.
        if ((!ensureWritable(sourceFile) && safHelper.isManagedPath(sourceFile)) || (!ensureWritable(targetFile) && safHelper.isManagedPath(targetFile))) {
            return safHelper.copyPath(source, target, isCreateSubPath);
        }
        try {
            // Any exception from the plain copy is reported as false.
            return fileHelper.copyFiles(source, target, isCreateSubPath);
        } catch (Exception ignored) {
        }
        return false;
    }

    /** Re-reads the storage paths from the stored tree URI and the current storage mode. */
    public void refresh() {
        initPaths(StorageUriPrefs.getInstance().getExternalSdcardUri());
    }

    /**
     * SDCard根Uri
     * @return SD卡Uri
     */
    public String getTreeUri() {
        return treeUri;
    }
    
    /**
     * 获取当前下载路径
     *
     * @return 下载路径
     */
    public String getDownloadPath() {
        if (useInternalStorage) {
            return internalDownloadPath;
        }
        return externalDownloadPath;
    }
    
    /**
     * 获取下载目录
     *
     * @return 下载目录名
     */
    public String getDownloadDirName() {
        return downloadDirName;
    }
    
    /**
     * 获取SD卡根目录
     *
     * @return SD卡路径
     */
    public String getExternalStorageRoot() {
        return externalStorageRoot;
    }
    
    /**
     * 获取内部存储卡根目录
     *
     * @return 内 存卡路径
     */
    public String getInternalStorageRoot() {
        return internalStorageRoot;
    }
    
    /**
     * 重置为默认下载路径
     */
    public void resetToDefault() {
        try {
            StorageUriPrefs.getInstance().setExternalSdcardUri("");
            initPaths("");
        } catch (Exception ignored) {
        }
    }
    
    /**
     * 设置新下载路径
     *
     * @param uri 新Uri
     * @return 是否成功
     */
    public boolean setStorageUri(Uri uri) {
        try {
            // The URI is stored first, so a later refresh rebuilds the same paths.
            StorageUriPrefs.getInstance().setExternalSdcardUri(uri.toString());
            initPaths(uri.toString());
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

}
