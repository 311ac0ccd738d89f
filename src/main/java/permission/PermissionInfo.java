package permission;

/**
 * The state of one permission: 0 granted, 1 denied, 2 not known (the system may still ask).
 */
public class PermissionInfo {
    public static final int STATE_GRANTED = 0;
    public static final int STATE_DENIED = 1;
    public static final int STATE_UNKNOWN = 2;
    private final PermissionType type;
    private final int state;

    public PermissionInfo(PermissionType type, int state) {
        this.type = type;
        this.state = state;
    }

    public PermissionType getType() {
        return type;
    }

    public int getState() {
        return state;
    }
}
