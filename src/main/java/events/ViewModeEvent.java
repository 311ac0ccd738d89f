package events;

/**
 * Posted when the gallery's view mode (list or grid) changed.
 */
public class ViewModeEvent {
}
