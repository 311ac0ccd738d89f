package event;

/**
 * Posted when the number of columns of the grid views changed; pages reread it from the settings.
 */
public class GridColumnsEvent {
}
