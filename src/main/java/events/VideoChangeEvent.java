package events;

/**
 * Posted when the player moved to another video of its list.
 */
public class VideoChangeEvent extends PlayerEvent {
}
