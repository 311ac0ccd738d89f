package events;

/**
 * Posted when the player starts preparing an item.
 */
public class PreparingEvent {
}
