/*
 * Opens a screen where the user can grant the draw-over-other-apps permission, and caches whether
 * that permission is granted. On API 23 and later, openPermissionSettings uses the standard
 * overlay settings action. Below that, it detects the device's system build from
 * Build.MANUFACTURER or from system properties read through getprop, and launches that build's own
 * permission screen. Every launch goes through startIntentSafely, which turns failures into false.
 * The static guided flag records that requestOverlayPermission opened the settings screen, so
 * callers can check this later with isSettingsGuided.
 */
package app.floatwindow;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.VideoPlayActivity;

import app.res.StringIds2;

import dialogs.DetailDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import util.IoUtils;
import util.ToastUtils;
import util.VersionCheck;

public class OverlayPermissionHelper {
    private static boolean guided;
    /**
     * Only a true result is kept; a false one is checked again on each call, so a grant the user
     * makes later in settings is picked up.
     */
    private static boolean overlayGranted;

    /**
     * Parses the text after the first underscore as a double, e.g. prefix_3.1 gives 3.1; with no
     * underscore, indexOf returns -1 and the whole string is parsed. A null property or a
     * non-numeric value lands in the catch and yields 4.0.
     */
    private static double getEmuiVersion() {
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            return Double.parseDouble(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4.0;
    }

    /**
     * Drops the first character and parses the rest as an int, so V8 gives 8; a missing property
     * or a failed parse returns -1, which openMiuiPermission treats as no match.
     */
    private static int getMiuiVersion() {
        String property = getSystemProperty("ro.miui.ui.version.name");
        if (property != null) {
            try {
                return Integer.parseInt(property.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Reads a system property through the getprop command
    private static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first line of output is read; the result is null if the command cannot
            // start or the stream ends before a line, and each call starts a new process.
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.close(input);
        }
        return line;
    }

    private static boolean openOverlaySettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        return startIntentSafely(context, intent);
    }

    /**
     * Only a version parsed as exactly 3.1 takes the first screen; every other value, including
     * the 4.0 fallback, takes the second. If a SecurityException or ActivityNotFoundException
     * escapes, a different screen is tried instead.
     */
    private static boolean openHuaweiPermission(Context context) {
        try {
            Intent intent = new Intent();
            if (getEmuiVersion() == 3.1) {
                ComponentName component = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
                intent.setComponent(component);
            } else {
                ComponentName component = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                intent.setComponent(component);
            }
            return startIntentSafely(context, intent);
        } catch (SecurityException e) {
            Intent intent = new Intent();
            ComponentName component = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(component);
            return startIntentSafely(context, intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            ComponentName component = new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem");
            intent.setComponent(component);
            return startIntentSafely(context, intent);
        }
    }

    private static boolean openMeizuPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    /**
     * Maps the version from getMiuiVersion to a screen: 5 opens the platform's app details page,
     * and 6, 7 and 8 open security-center permission editors. Any other value, including -1,
     * returns false without launching anything.
     */
    private static boolean openMiuiPermission(Context context) {
        boolean opened;
        int miuiVersion = getMiuiVersion();
        if (miuiVersion == 5) {
            opened = openAppDetails(context);
        } else if (miuiVersion == 6) {
            opened = openMiuiAppPermissions(context);
        } else if (miuiVersion == 7) {
            opened = openMiuiAppPermissionsLegacy(context);
        } else if (miuiVersion != 8) {
            return false;
        } else {
            opened = openMiuiPermissionsEditor(context);
        }
        return opened;
    }

    /**
     * The package: URI built from this app's package name selects which app's details page opens.
     */
    private static boolean openAppDetails(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentSafely(context, intent);
    }

    private static boolean openMiuiAppPermissions(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean openMiuiAppPermissionsLegacy(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean openMiuiPermissionsEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean openColorOsFloatWindow(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return startIntentSafely(context, intent);
    }

    /**
     * On API 23 and later the standard action is used on its own and no vendor check runs. Below
     * that, the checks run in this order and the first match decides, with its launch result
     * returned even if false. A device that matches none returns false. Each property-based check
     * starts its own getprop process, so a device late in the order runs several.
     */
    public static boolean openPermissionSettings(Context context) {
        if (VersionCheck.isMarshmallowOrLater()) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            return startIntentSafely(context, intent);
        } else if (isHuawei()) {
            return openHuaweiPermission(context);
        } else {
            if (isMiui()) {
                return openMiuiPermission(context);
            }
            if (isQiku()) {
                return openOverlaySettings(context);
            }
            if (isFlyme()) {
                return openMeizuPermission(context);
            }
            if (isOppo()) {
                return openColorOsFloatWindow(context);
            }
        }
        return false;
    }

    private static boolean isQiku() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    /**
     * Settings.canDrawOverlays exists from API 23; below it the permission counts as granted.
     */
    public static boolean canDrawOverlays(Context context) {
        if (overlayGranted) {
            return true;
        }
        overlayGranted = !VersionCheck.isMarshmallowOrLater() || Settings.canDrawOverlays(context);
        return overlayGranted;
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    /**
     * The second test matches the substring in any letter case; an empty or missing display id
     * gives false.
     */
    private static boolean isFlyme() {
        String display = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(display)) {
            return false;
        }
        return display.contains("flyme") || display.toLowerCase().contains("flyme");
    }

    /**
     * A non-empty property is enough for a match; its value is not examined here.
     */
    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static boolean isOppo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean isSettingsGuided() {
        return guided;
    }

    /**
     * Overwrites the flag that requestOverlayPermission sets on success; nothing else in this
     * class clears it.
     */
    public static void setGuided(boolean guided) {
        OverlayPermissionHelper.guided = guided;
    }

    /**
     * The dialog callback opens the settings screen, setting guided only when the launch succeeds
     * and showing a toast when it fails.
     */
    public static void requestOverlayPermission(BActivity activity) {
        DetailDialog.showConfirmDialog(activity, view -> {
            if (openPermissionSettings(activity)) {
                guided = true;
            } else {
                ToastUtils.showToast(activity, StringIds2.openSettingsFailed);
            }
        });
    }

    /**
     * Outside the video play activity, setFlags replaces any flags already on the intent with
     * NEW_TASK, which lets a non-Activity context start the activity. Any exception, such as no
     * matching activity, returns false.
     */
    private static boolean startIntentSafely(Context context, Intent intent) {
        try {
            // This activity starts the screen for a result so that it receives request code 10119
            // on return; NEW_TASK would send it a cancelled result at once.
            if (context instanceof VideoPlayActivity) {
                ((VideoPlayActivity) context).startActivityForResult(intent, 10119);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // True means only that the start call did not throw, not that the permission has been
            // granted.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
