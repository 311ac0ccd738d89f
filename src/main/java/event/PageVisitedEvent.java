package event;

/**
 * Carries no data: a page visit was recorded.
 */
public class PageVisitedEvent {
}
