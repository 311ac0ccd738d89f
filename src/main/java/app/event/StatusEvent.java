package app.event;

/**
 * Row payload of the downloading list: the task's new download state.
 */
public class StatusEvent {
    private final int status;

    private StatusEvent(int status) {
        this.status = status;
    }

    public static StatusEvent create(int status) {
        return new StatusEvent(status);
    }

    public int getStatus() {
        return status;
    }
}
