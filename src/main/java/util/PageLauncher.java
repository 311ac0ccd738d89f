package util;

import android.app.Activity;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.List;

import app.filetools.CleanPageRouter;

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

    /** The APK tile holds the camera/screenshot photos over 1 MiB (scan type 12): they open on the compress page. */
    public static void openApkList(Activity from, List<AppInfoGroup> groups) {
        CleanPageRouter.openCompressImage(from, groups);
    }

    /** The archive tile holds the similar-photo groups (scan type 15). */
    public static void openZipList(Activity from, List<AppInfoGroup> groups) {
        CleanPageRouter.openSmallImages(from, groups);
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
