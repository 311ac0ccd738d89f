/*
 * Holds a single immutable flag, fixed at construction, telling whether privacy protection is on.
 */
package privacy;

/**
 * Whether privacy protection is on.
 */
public class ProtectionState {
    private final boolean protectedState;

    public ProtectionState(boolean protectedState) {
        this.protectedState = protectedState;
    }

    public boolean isProtected() {
        return protectedState;
    }
}
