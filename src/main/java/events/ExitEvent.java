package events;

/**
 * Posted when playback reached the end and the player should leave.
 */
public class ExitEvent extends PlayerEvent {
}
