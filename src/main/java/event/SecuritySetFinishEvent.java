package event;

/**
 * Empty event posted when the security question was saved; subscribers can act only on its type.
 */
public class SecuritySetFinishEvent {

    public static SecuritySetFinishEvent create() {
        return new SecuritySetFinishEvent();
    }
}
