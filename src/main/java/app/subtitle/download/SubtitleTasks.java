/*
 * Runs subtitle searches and downloads on the network thread pool and reports each outcome through
 * the default EventBus. A search always posts its result list, which is empty when nothing was
 * found or the search failed. A download always posts the written file path, or null when the
 * download did not succeed. The original request travels with each event, so subscribers can match
 * results to what they asked for.
 */
package app.subtitle.download;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

import events.SubtitleDownloadEvent;
import events.SubtitleSearchEvent;

import app.concurrent.ThreadPools;

import org.greenrobot.eventbus.EventBus;

public class SubtitleTasks {

    public static void searchSubtitles(final SubtitleRequest subtitleRequest) {
        ThreadPools.getNetExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SubtitleInfo> results = OpenSubtitlesClient.search(subtitleRequest);
                // Posted from the worker thread, so subscribers run there unless they choose
                // another thread mode.
                EventBus.getDefault().post(new SubtitleSearchEvent(subtitleRequest, results));
            }
        });
    }

    public static void downloadSubtitle(final SubtitleRequest subtitleRequest, final SubtitleInfo subtitleInfo, final String outputPath) {
        ThreadPools.getNetExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = OpenSubtitlesClient.downloadFile(subtitleInfo, outputPath);
                // A null path tells subscribers the download failed.
                EventBus.getDefault().post(new SubtitleDownloadEvent(subtitleRequest, subtitleInfo, path));
            }
        });
    }
}
