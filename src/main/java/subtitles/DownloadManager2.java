package subtitles;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;

import java.util.ArrayList;

import app.concurrent.ThreadPools;
import app.subtitle.download.OpenSubtitlesClient;
import subtitle.SubtitleStyle;

/**
 * Searches and downloads subtitles for the gallery player on the network pool and reports back on
 * the main thread.
 */
public class DownloadManager2 {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Searches for request; the listener gets the (possibly empty) result list.
     */
    public static void enqueue(Activity activity, SubtitleRequest request, SubtitleStyle listener) {
        ThreadPools.getNetExecutor().execute(() -> {
            ArrayList<SubtitleInfo> results = OpenSubtitlesClient.search(request);
            handler.post(() -> {
                if (listener != null && !activity.isFinishing()) {
                    listener.onSubtitleSearchResult(request, results != null ? results : new ArrayList<>());
                }
            });
        });
    }

    /**
     * Downloads info into outputDir; the listener gets the file's path, or null on failure.
     */
    public static void startDownload(Activity activity, SubtitleRequest request, SubtitleInfo info, String outputDir, SubtitleStyle listener) {
        ThreadPools.getNetExecutor().execute(() -> {
            String path = OpenSubtitlesClient.downloadFile(info, outputDir);
            handler.post(() -> {
                if (listener != null && !activity.isFinishing()) {
                    listener.onSubtitleDownloaded(request, info, path);
                }
            });
        });
    }

    public static void download(Activity activity, SubtitleRequest request, SubtitleInfo info, String outputDir, SubtitleStyle listener) {
        startDownload(activity, request, info, outputDir, listener);
    }
}
