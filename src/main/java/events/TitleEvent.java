package events;

/**
 * The title of the playing item changed (e.g. from the stream's metadata).
 */
public class TitleEvent {
    private final String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
