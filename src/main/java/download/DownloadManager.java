package download;

import android.content.Context;

import java.io.File;

import app.resource.ResourcePaths;
import downloader.DownloadListener;
import resource.DownloadHelper;

/**
 * Downloads of the fit editor's frames: each archive is saved in the frames folder under its file
 * name (where the shop index unpacks frames, see FrameBean), listeners are keyed by the frame's key.
 */
public class DownloadManager {

    private static String savePath(String url) {
        return ResourcePaths.BASE_PATH + "frame" + File.separator + DownloadHelper.getFileName(url);
    }

    /** 0 not downloaded, 1 downloading, 3 downloaded. */
    public static int getState(String key, String url) {
        return DownloadHelper.getState(url, savePath(url));
    }

    public static void addListener(String key, DownloadListener listener) {
        DownloadHelper.addListener(key, listener);
    }

    public static void start(String key, String url, boolean notify, DownloadListener listener) {
        DownloadTracker.getInstance().track(key);
        DownloadHelper.download(url, savePath(url), notify, listener);
    }

    public static void showFailure(Context context) {
        DownloadHelper.showFailure(context);
    }
}
