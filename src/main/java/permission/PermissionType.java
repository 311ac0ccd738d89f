package permission;

/**
 * Permissions the gallery asks PermissionManager about, by their codes: 16 adding home-screen
 * shortcuts, 32 reading the user's media.
 */
public enum PermissionType {
    SHORTCUT(16), STORAGE(32), UNKNOWN(0);

    public final int code;

    PermissionType(int code) {
        this.code = code;
    }

    public static PermissionType fromCode(int code) {
        for (PermissionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
