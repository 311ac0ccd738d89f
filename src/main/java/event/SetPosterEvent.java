package event;

/**
 * Posted on the event bus when the poster container has set a new poster template, so the template
 * grids move their check mark.
 */
public class SetPosterEvent {
}
