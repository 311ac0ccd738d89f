package app.events;

/**
 * A download finished: the text to show and the path of the file.
 */
public class DownloadFinishEvent {
    public final String text;
    public final String path;

    public DownloadFinishEvent(String text, String path) {
        this.text = text;
        this.path = path;
    }
}
