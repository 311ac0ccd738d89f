/*
 * Wraps the runtime-permission calls: check and hasPermissions test grants, request asks the
 * system or shows a rationale dialog first, and onRequestPermissionsResult turns the result arrays
 * into granted and denied lists. Results reach the receiver only when it implements
 * PermissionCallback, so a screen that does not is never told. When the system dialog is used, its
 * answer comes back through the activity's own result callback rather than through request.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and asks for runtime permissions, and hands the result to the screen when it is a
 * PermissionCallback.
 */
public final class PermissionChecker {

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> permissions);

        void onPermissionsDenied(int requestCode, List<String> permissions);
    }

    private PermissionChecker() {
    }

    public static boolean check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null array counts as nothing to ask for, so the answer is true.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!check(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions of the request. When they are all held already, the screen is told
     * at once; when the system advises it, the rationale is shown first.
     */
    public static void request(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        final String[] permissions = request.getPermissions();
        if (hasPermissions(activity, permissions)) {
            // A new int array holds zeros, which equal PackageManager.PERMISSION_GRANTED, so every
            // permission is reported granted without showing any dialog.
            int[] results = new int[permissions.length];
            onRequestPermissionsResult(request.getRequestCode(), permissions, results, activity);
            return;
        }
        boolean showRationale = false;
        for (String permission : permissions) {
            // One permission for which the system advises a rationale is enough to show the dialog
            // for the whole set.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // Without a rationale text the system request is made directly even when the system
        // advises one.
        if (showRationale && request.getRationale() != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(request.getRationale())
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode()))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        int[] results = new int[permissions.length];
                        for (int i = 0; i < results.length; i++) {
                            // Cancelling reports the current state of each permission, so ones
                            // already held still arrive as granted.
                            results[i] = check(activity, permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                        }
                        onRequestPermissionsResult(request.getRequestCode(), permissions, results, activity);
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
        }
    }

    public static void requestPermissions(PermissionRequest request) {
        request(request);
    }

    /** Splits the result into granted and denied permissions and tells receiver of each part. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        if (!(receiver instanceof PermissionCallback) || permissions == null || grantResults == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Stops at the shorter array, so mismatched lengths drop the extra entries. For [A, B]
        // with [GRANTED, DENIED], A goes to granted and B to denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallback callback = (PermissionCallback) receiver;
        // Granted is reported before denied, and an empty list is never reported.
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
