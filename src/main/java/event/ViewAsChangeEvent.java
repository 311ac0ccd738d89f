/*
 * Carries one final boolean, exposed as the public field enabled and built through of().
 */
package event;

public class ViewAsChangeEvent {
    public final boolean enabled;

    private ViewAsChangeEvent(boolean bool) {
        enabled = bool;
    }

    public static ViewAsChangeEvent of(boolean enabled) {
        return new ViewAsChangeEvent(enabled);
    }
}
