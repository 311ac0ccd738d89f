package playback;

/**
 * Dispatched through AudioController when the user lets go of the dragged subtitle.
 */
public class PlaybackEvent {
}
