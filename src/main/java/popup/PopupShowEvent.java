package popup;

/**
 * Custom event: a popup opened over the video player.
 */
public class PopupShowEvent {
}
