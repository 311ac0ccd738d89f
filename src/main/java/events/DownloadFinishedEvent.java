package events;

/**
 * Posted when a video download ended; status 0 means the file was saved.
 */
public class DownloadFinishedEvent {
    private final int status;

    private DownloadFinishedEvent(int status) {
        this.status = status;
    }

    public static DownloadFinishedEvent of(int status) {
        return new DownloadFinishedEvent(status);
    }

    public int getStatus() {
        return status;
    }
}
