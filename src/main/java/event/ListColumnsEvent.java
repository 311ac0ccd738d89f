package event;

/**
 * Posted when the number of columns of the list views changed; pages reread it from the settings.
 */
public class ListColumnsEvent {
}
