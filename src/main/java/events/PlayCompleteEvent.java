package events;

/**
 * Posted when the current video played to its end (before the player decides what comes next).
 */
public class PlayCompleteEvent extends PlayerEvent {
}
