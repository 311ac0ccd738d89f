package events;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

/**
 * Result of a subtitle download: the request it answers, the subtitle chosen and the saved file
 * (null when the download failed).
 */
public class SubtitleDownloadEvent {
    private final SubtitleRequest request;
    private final SubtitleInfo subtitle;
    private final String path;

    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo subtitle, String path) {
        this.request = request;
        this.subtitle = subtitle;
        this.path = path;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public SubtitleInfo getSubtitle() {
        return subtitle;
    }

    public String getPath() {
        return path;
    }

    public String getSubtitlePath() {
        return path;
    }

    public SubtitleInfo getSubtitleInfo() {
        return subtitle;
    }
}
