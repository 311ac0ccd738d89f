package event;

/**
 * Posted when the user starts a new picture from the share screen; open editors close.
 */
public class CreateNewEvent {
}
