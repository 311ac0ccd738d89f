package browser.notification;

/**
 * Stateless holder; initialize() has an empty body, so repeated calls do nothing.
 */
public final class NotificationHelper {

    // Intentionally left empty.
    public static void initialize() {
    }
}
