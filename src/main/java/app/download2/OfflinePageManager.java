/*
 * Saves web pages as .mht archives and lists or deletes them. Two folders are fixed at class load:
 * a visible WebBrowser folder and a hidden dot-folder for offline pages. Each sits under the app
 * root path with scoped storage, or under external storage otherwise. saveArchive and listArchives
 * pick the hidden folder only when the config flag read at construction and private browsing are
 * both on. While those settings stay the same, a page is therefore listed from the folder it was
 * saved in.
 */
package app.download2;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import app.config.AppConfig;
import app.data2.StringPair;
import storage.StoragePolicy;
import browser.webview.AppSettings;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.DateFormatter;
import util.FileUtils;
import util.Logger;
import org.greenrobot.eventbus.EventBus;

public class OfflinePageManager {
    private final static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
    private static final String webArchiveDir;
    private static final String offlineDir;
    /**
     * Read once when the singleton is built; later config changes are not seen by it.
     */
    private boolean sdStorageEnabled = AppConfig.getInstance().getConfig().useHiddenOfflineDir;
    private static volatile OfflinePageManager instance;
    static {
        if (StoragePolicy.getInstance().isScopedStorage()) {
            webArchiveDir = FileUtils.getRootPath() + "/WebBrowser/";
        } else {
            webArchiveDir = storageRoot + "/WebBrowser/";
        }
        if (StoragePolicy.getInstance().isScopedStorage()) {
            offlineDir = FileUtils.getRootPath() + "/.AcmeApps/OfflineWeb/";
        } else {
            offlineDir = storageRoot + "/.AcmeApps/OfflineWeb/";
        }
    }

    private OfflinePageManager() {
        // Both folders are created up front.
        FileUtils.createDirectory(offlineDir, false);
        FileUtils.createDirectory(webArchiveDir, false);
    }

    public static OfflinePageManager getInstance() {
        if (instance == null) {
            synchronized (OfflinePageManager.class) {
                if (instance == null) {
                    instance = new OfflinePageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes only the .mht files directly in the chosen folder, leaving subfolders and other
     * files. The caller picks the folder here, not the private browsing rule. A missing folder
     * gives null and nothing happens; failed deletes are logged.
     */
    public void clearArchives(boolean useOfflineDir) {
        final String archiveDir = useOfflineDir ? offlineDir : webArchiveDir;
        File[] fileSet = new File(archiveDir).listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".mht");
            }
        });
        if (fileSet != null) {
            for (File file : fileSet) {
                if (!file.delete()) {
                    Logger.log("AppLog", "清空离线文件失败 file = " + file);
                }
            }
        }
    }

    /**
     * Only successful deletes are logged.
     */
    public void deleteFiles(List<File> files) {
        for (final File file : files) {
            if (file.delete()) {
                Logger.log("AppLog", "离线网页删除成功");
            }
        }
    }

    public List<File> listArchives(final String field) {
        File[] files;
        // Same rule as saveArchive: offlineDir only when the flag and private browsing are both on, so
        // saved pages appear in this list.
        if (sdStorageEnabled && AppSettings.getInstance().isPrivateBrowsingEnabled()) {
            files = new File(offlineDir)
                    .listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isFile() && pathname.getName().endsWith(".mht");
                        }
                    });
        } else {
            files = new File(webArchiveDir)
                    .listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isFile() && pathname.getName().endsWith(".mht");
                        }
                    });
        }
        // A missing or unreadable folder yields null, returned as an empty list.
        if (files == null) {
            return new ArrayList<>(0);
        }
        List<File> fileSet = new ArrayList<File>(files.length);
        Collections.addAll(fileSet, files);
        Collections.sort(fileSet, new Comparator<File>() {

            @Override
            public int compare(File left, File right) {
                // date sorts newest first, totalSize largest first, fileName case-insensitive A to
                // Z. Any other field compares equal, and the stable sort keeps listFiles order.
                switch (field) {
                    case "date":// 时间
                        return Long.compare(right.lastModified(), left.lastModified());
                    case "totalSize":// 大小
                        return Long.compare(right.length(), left.length());
                    case "fileName":// 文件名称
                        return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
                    default:
                        return 0;
                }
            }
        });
        return fileSet;
    }

    public void saveArchive(WebView webView) {
        if (webView == null) {
            return;
        }
        String pageTitle = webView.getTitle() != null ? webView.getTitle() : webView.getUrl();
        if (pageTitle != null) {
            try {
                String host = Uri.parse(pageTitle).getAuthority();
                if (!TextUtils.isEmpty(host)) {
                    pageTitle = host;
                }
            } catch (Exception e) {
            }
        }
        pageTitle = pageTitle != null ? pageTitle : DateFormatter.formatNow();
        // Slashes are replaced so the title cannot add folders to the path.
        pageTitle = pageTitle.replace('/', '_').replace('\\', '_');
        String absoluteDirPath;
        if (sdStorageEnabled && AppSettings.getInstance().isPrivateBrowsingEnabled()) {
            absoluteDirPath = offlineDir;
        } else {
            absoluteDirPath = webArchiveDir;
        }
        String absolutePath = absoluteDirPath + pageTitle + ".mht";
        try {
            File pathDir = new File(absoluteDirPath);
            if (!pathDir.exists() && !pathDir.mkdirs()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // getUniquePath picks a free name so an earlier archive of the same host is not
        // overwritten. The posted event pairs pageTitle.mht with this path, so the two names can
        // differ.
        absolutePath = FileUtils.getUniquePath(absolutePath, null);
        webView.saveWebArchive(absolutePath);
        EventBus.getDefault().post(new StringPair(pageTitle + ".mht", absolutePath));
    }

    /**
     * savePage, getOfflineFiles and loadFiles are aliases of saveArchive and listArchives.
     */
    public void savePage(WebView webView) {
        saveArchive(webView);
    }

    public List<File> getOfflineFiles(String field) {
        return listArchives(field);
    }

    public List<File> loadFiles(String field) {
        return listArchives(field);
    }
}
