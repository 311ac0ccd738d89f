package popup;

/**
 * Custom event: a popup over the video player closed.
 */
public class PopupHideEvent {
}
