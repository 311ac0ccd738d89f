package util;

import android.app.Activity;

import com.prisario.deepcleanmodel.activity.ActivityFileClean;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.List;

import app.filetools.CleanPageRouter;
import app.resources.StringRes;

/**
 * Opens the list page of a deep-clean category from the scan overview (ActivitySelmeVio); the
 * scanned entries are handed over, so the page does not scan again.
 */
public class PageLauncher {

    public static void openImageList(Activity from, List<AppInfoGroup> groups) {
        CleanPageRouter.openSmallImageClean(from, groups);
    }

    public static void openVideoList(Activity from, List<AppInfo> list) {
        CleanPageRouter.openVideoClean(from, list);
    }

    public static void openAudioList(Activity from, List<AppInfo> list) {
        CleanPageRouter.openAudioClean(from, list);
    }

    public static void openDocList(Activity from, List<AppInfo> list) {
        CleanPageRouter.openDocumentClean(from, list);
    }

    /** APK and archive lists show on the shared clean page; 8 (downloads) is its scan type. */
    public static void openApkList(Activity from, List<AppInfo> list) {
        ActivityFileClean.start(from, 8, from.getString(StringRes.title_apk), list);
    }

    public static void openZipList(Activity from, List<AppInfo> list) {
        ActivityFileClean.start(from, 8, from.getString(StringRes.title_zip), list);
    }

    public static void openLargeList(Activity from, List<AppInfoGroup> groups) {
        CleanPageRouter.openBigFiles(from, groups);
    }

    /** Junk is the downloads category (scan type 8). */
    public static void openJunkList(Activity from, List<AppInfo> list) {
        CleanPageRouter.openDownloadClean(from, list);
    }

    /** Installed apps are listed on the storage overview. */
    public static void openAppList(Activity from) {
        CleanPageRouter.openSdCardClean(from);
    }
}
