package playerevent;

/**
 * Posted when the fast-forward step setting changed.
 */
public class FastForwardChangeEvent {
}
