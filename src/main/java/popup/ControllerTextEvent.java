package popup;

/**
 * Custom event: a short text for the video player's controller to show.
 */
public class ControllerTextEvent {
    private final String value;

    public ControllerTextEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
