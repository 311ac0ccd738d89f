package device;

/**
 * Posted on the event bus when the user leaves the player with the home or recent-apps key; the
 * player applies the background-play setting.
 */
public class BackgroundPlayEvent {
}
