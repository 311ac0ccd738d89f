package event;

/**
 * Empty event posted after the password was set; subscribers can act only on its type.
 */
public class PasswordChangeEvent {

    public static PasswordChangeEvent create() {
        return new PasswordChangeEvent();
    }
}
