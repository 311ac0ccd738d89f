package subtitle;

import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;

import java.util.ArrayList;

/**
 * Receives the results of a subtitle search or download started from the gallery player's
 * subtitle dialogs. Both calls arrive on the main thread.
 */
public interface SubtitleStyle {

    void onSubtitleSearchResult(SubtitleRequest request, ArrayList<SubtitleInfo> results);

    void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo subtitleInfo, String subFilePath);
}
