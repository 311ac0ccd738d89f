package events;

/**
 * Posted when a video's subtitle file was chosen, so the player reloads it.
 */
public class SubtitleChangeEvent {
}
