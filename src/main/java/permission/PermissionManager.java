/*
 * Answers whether a PermissionType is held and returns it as a PermissionInfo state. Storage is
 * read from the runtime permission suited to the API level, while the shortcut permission is read
 * from an app-op when isMiui holds and counted as granted elsewhere. getPermissionInfo and
 * hasPermission call each other, but each only does so for the type the other handles directly, so
 * they do not loop.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Checks permissions some ROMs keep outside the runtime permissions (MIUI's "home screen
 * shortcuts" app-op) and opens the screen where the user can grant them.
 */
public class PermissionManager {
    /**
     * MIUI's app-op for installing shortcuts.
     */
    private static final int OP_INSTALL_SHORTCUT = 10017;
    /**
     * Eager singleton; the class holds no state.
     */
    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    private static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public PermissionInfo getPermissionInfo(Context context, int code) {
        PermissionType type = PermissionType.fromCode(code);
        if (type == PermissionType.SHORTCUT) {
            return new PermissionInfo(type, isMiui() ? checkMiuiOp(context, OP_INSTALL_SHORTCUT) : PermissionInfo.STATE_GRANTED);
        }
        return new PermissionInfo(type, hasPermission(context, type) ? PermissionInfo.STATE_GRANTED : PermissionInfo.STATE_DENIED);
    }

    private int checkMiuiOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow is looked up by reflection; any failure, such as the method being
            // absent, yields the unknown state.
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
            // MODE_ALLOWED maps to granted and MODE_IGNORED to denied; any other mode, such as
            // MODE_DEFAULT, is left unknown.
            return mode == AppOpsManager.MODE_ALLOWED ? PermissionInfo.STATE_GRANTED : mode == AppOpsManager.MODE_IGNORED ? PermissionInfo.STATE_DENIED : PermissionInfo.STATE_UNKNOWN;
        } catch (Exception e) {
            return PermissionInfo.STATE_UNKNOWN;
        }
    }

    public boolean hasPermission(Context context, PermissionType type) {
        if (type == PermissionType.STORAGE) {
            // From API 30, all-files access covers storage without checking a runtime permission.
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                return true;
            }
            // API 33 and later read READ_MEDIA_IMAGES; earlier levels read READ_EXTERNAL_STORAGE.
            String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (type == PermissionType.SHORTCUT) {
            // Only a granted state counts, so an unknown app-op is treated as not held.
            return getPermissionInfo(context, type.code).getState() == PermissionInfo.STATE_GRANTED;
        }
        // Types other than storage and shortcut are always reported as not held.
        return false;
    }

    /**
     * MIUI's permission editor for this app, else the app's details screen.
     */
    public void openSettings(Activity activity, PermissionInfo info) {
        if (isMiui()) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivity(intent);
                return;
            } catch (Exception ignored) {
            }
        }
        // Reached when the vendor screen is not used or fails to start; if this also fails nothing
        // happens.
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        } catch (Exception ignored) {
        }
    }
}
