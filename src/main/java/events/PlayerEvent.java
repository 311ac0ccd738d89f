package events;

/**
 * Base of the gallery player's events posted on EventBus.
 */
public class PlayerEvent {
}
