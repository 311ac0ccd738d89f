package permission;

import android.content.Context;

/**
 * Whether the app holds every one of the given runtime permissions.
 */
public class PermissionHelper {

    public static boolean hasPermission(Context context, String... permissions) {
        return PermissionChecker.hasPermissions(context, permissions);
    }
}
