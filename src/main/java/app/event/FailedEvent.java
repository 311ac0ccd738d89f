package app.event;

/**
 * Row payload of the downloading list: why the task failed.
 */
public class FailedEvent {
    private final String message;

    private FailedEvent(String message) {
        this.message = message;
    }

    public static FailedEvent create(String message) {
        return new FailedEvent(message);
    }

    public String getMessage() {
        return message;
    }
}
