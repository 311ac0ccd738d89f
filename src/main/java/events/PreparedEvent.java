package events;

/**
 * Posted when the player finished preparing the current item.
 */
public class PreparedEvent {
}
