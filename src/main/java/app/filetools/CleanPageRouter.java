/*
 * Routes each clean-up feature to a screen chosen by DeviceUtil.getDeviceType. Most methods send
 * device types 2 and 3 to a tabbed activity and every other type to a single-list activity,
 * passing the caller's list through unchanged. The single-list fallbacks share ActivityFileClean
 * or ActivityCleanSmallImage and tell them apart by an integer code and a title. The SD-card route
 * splits three ways, and openSmallImages skips the device check entirely.
 */
package app.filetools;

import android.app.Activity;

import com.prisario.deepcleanmodel.activity.ActivityCleanSmallImage;
import com.prisario.deepcleanmodel.activity.ActivityCleanSmallImageTab;
import com.prisario.deepcleanmodel.activity.ActivityCompressImage;
import com.prisario.deepcleanmodel.activity.ActivityCompressImageTab;
import com.prisario.deepcleanmodel.activity.ActivityFileAudioTab;
import com.prisario.deepcleanmodel.activity.ActivityFileBig;
import com.prisario.deepcleanmodel.activity.ActivityFileBigTab;
import com.prisario.deepcleanmodel.activity.ActivityFileClean;
import com.prisario.deepcleanmodel.activity.ActivityFileCleanSDCard;
import com.prisario.deepcleanmodel.activity.ActivityFileCleanSDCardMenu;
import com.prisario.deepcleanmodel.activity.ActivityFileCleanSDCardTab;
import com.prisario.deepcleanmodel.activity.ActivityFileDocumentTab;
import com.prisario.deepcleanmodel.activity.ActivityFileDownloadTab;
import com.prisario.deepcleanmodel.activity.ActivityFileVideoTab;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.List;

import app.util.DeviceUtil;
import app.resources.StringRes;

/**
 * 清理功能页面调转
 */
public class CleanPageRouter {
    /**
     * 视频清理
     */
    public static void openVideoClean(Activity from, List<AppInfo> infoList) {
        // The type is read on every call. Types 2 and 3 get the tabbed page, which takes only the
        // list; any other value, including ones not tested here, falls to ActivityFileClean.
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2 || deviceType == 3) {
            ActivityFileVideoTab.start(from,infoList);
        }else {
            // Code 6 is what ActivityFileClean receives for this route. The title is resolved to a
            // string before the call, whereas the small-image routes below pass the StringRes
            // value directly.
            ActivityFileClean.start(from, 6, from.getResources().getString(StringRes.title_video), infoList);
        }
    }

    /**
     * 音频清理
     */
    public static void openAudioClean(Activity from, List<AppInfo> infoList) {
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2 || deviceType == 3) {
            ActivityFileAudioTab.start(from,infoList);
        }else {
            // Same split as the video route; only the code 5 and the audio title differ.
            ActivityFileClean.start(from, 5, from.getResources().getString(StringRes.title_audio), infoList);
        }
    }

    /**
     * 文档清理
     */
    public static void openDocumentClean(Activity from, List<AppInfo> infoList) {
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2 || deviceType == 3) {
            ActivityFileDocumentTab.start(from, infoList);
        }else {
            // Same split again, with code 7 and the document title.
            ActivityFileClean.start(from, 7, from.getResources().getString(StringRes.title_document), infoList);
        }
    }

    /**
     * 下载文件清理
     */
    public static void openDownloadClean(Activity from, List<AppInfo> infoList) {
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2 || deviceType == 3) {
            ActivityFileDownloadTab.start(from, infoList);
        }else {
            // Code 8 and the download title; the four single-list routes differ only in these two
            // arguments.
            ActivityFileClean.start(from, 8, from.getResources().getString(StringRes.title_download), infoList);
        }
    }

    /**
     * 大文件清理
     */
    public static void openBigFiles(Activity from, List<AppInfoGroup> infoList) {
        // No code or title here: both big-file screens take grouped AppInfoGroup lists rather than
        // a flat AppInfo list.
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2 || deviceType == 3) {
            ActivityFileBigTab.start(from,infoList);
        }else {
            ActivityFileBig.start(from, infoList);
        }
    }

    /**
     * sd卡清理
     */
    public static void openSdCardClean(Activity from) {
        // Unlike the other routes, types 2 and 3 lead to different screens: 2 opens the tabbed
        // SD-card page, 3 the menu page, and any other value the plain page. No list is passed.
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2) {
            ActivityFileCleanSDCardTab.start(from);
        } else if (deviceType == 3) {
            ActivityFileCleanSDCardMenu.start(from);
        } else {
            ActivityFileCleanSDCard.start(from);
        }
    }

    /**
     * 小图片页面，不区分设备类型
     */
    public static void openSmallImages(Activity from, List<AppInfoGroup> infoList) {
        // Opens the same activity as the non-tabbed branch of openSmallImageClean, but with code
        // 15 and a different title, and on every device type.
        ActivityCleanSmallImage.start(from, 15, StringRes.title_small_image, infoList);
    }

    /**
     * 小图片清理
     */
    public static void openSmallImageClean(Activity from, List<AppInfoGroup> infoList){
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2 || deviceType == 3){
          ActivityCleanSmallImageTab.start(from,infoList);
        }else {
            // Code 13 and the clean title are the only arguments that differ from openSmallImages,
            // which uses the same activity with code 15.
            ActivityCleanSmallImage.start(from, 13, StringRes.title_small_image_clean, infoList);
        }

    }

    /**
     * 图片压缩
     */
    public static void openCompressImage(Activity from,List<AppInfoGroup> infoGroups){
        int deviceType = DeviceUtil.getDeviceType(from);
        if (deviceType == 2 || deviceType == 3){
            ActivityCompressImageTab.start(from,infoGroups);
        }else {
            ActivityCompressImage.start(from, infoGroups);
        }

    }


}
