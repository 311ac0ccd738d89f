package events;

/**
 * Posted when the current video could not be played.
 */
public class ErrorEvent extends PlayerEvent {
}
