package event;

/**
 * Result of loading a subtitle file for the player.
 */
public class SubtitleLoadEvent {
}
