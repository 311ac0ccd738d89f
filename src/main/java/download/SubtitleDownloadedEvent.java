package download;

import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;

/**
 * Posted when a subtitle for a gallery video was downloaded; path is null when it failed.
 */
public class SubtitleDownloadedEvent {
    public final SubtitleRequest request;
    public final SubtitleInfo info;
    public final String path;

    public SubtitleDownloadedEvent(SubtitleRequest request, SubtitleInfo info, String path) {
        this.request = request;
        this.info = info;
        this.path = path;
    }
}
