/*
 * Checks whether the app may draw over other apps and opens a settings page where the user can
 * grant it. From Marshmallow on, the standard overlay-permission screen is used. On older systems
 * the vendor is detected from Build.MANUFACTURER or from system properties read by running
 * getprop, and a vendor-specific activity is launched. Every launch goes through startIntent,
 * which uses startActivityForResult when the context is a BaseActivity. The static pendingRequest
 * and overlayGranted flags are shared by all callers, and the methods from hasPermission on only
 * forward to the ones above.
 */
package app.music.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.dialog2.FloatWindowPermissionDialog;
import util.IoUtils;
import util.VersionCheck;

public class FloatWindowPermissionHelper {
    /**
     * Set and read only through setPendingRequest and isPendingRequest and their aliases; nothing
     * in this class changes it by itself.
     */
    private static boolean pendingRequest = false;

    /**
     * Overwritten with the latest result on every checkOverlayPermission call.
     */
    private static boolean overlayGranted = false;

    private static boolean isQikuDevice() {
        // Case-sensitive match on the manufacturer string; other capitalisations do not count.
        String rom = android.os.Build.MANUFACTURER;
        return rom.contains("QiKU");
    }


    public static boolean checkOverlayPermission(Context context) {
        // Before Marshmallow there is no runtime overlay check, so the result is always true
        // there.
        overlayGranted = !VersionCheck.isMarshmallowOrLater() || Settings.canDrawOverlays(context);
        return overlayGranted;
    }

    public static boolean isHuaweiDevice() {
        String rom = Build.MANUFACTURER;
        return rom.contains("HUAWEI");
    }


    /**
     * 获取EMUI版本
     */
    private static double getEmuiVersion() {
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            // Keeps the text after the first underscore; with none, indexOf gives -1 and the whole
            // string is parsed. For example abc_3.1 gives 3.1. A null or unparsable value lands in
            // the catch and yields 4.0.
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            return Double.parseDouble(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4.0;
    }

    /**
     * 判断是否为魅族设备
     */
    private static boolean isMeizuDevice() {
        String property = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(property)) {
            return false;
        }
        // Because of the lower-cased test, any capitalisation of flyme matches.
        return property.contains("flyme") || property.toLowerCase().contains("flyme");
    }

    private static boolean isMiuiDevice() {
        String property = getSystemProperty("ro.miui.ui.version.name");
        // TextUtils.isEmpty treats both null and empty text as unset, so only a non-empty value
        // counts as MIUI.
        return !TextUtils.isEmpty(property);
    }
    private static boolean isColorOsDevice() {
        String property = getSystemProperty("ro.build.version.opporom");
        return !TextUtils.isEmpty(property);
    }

    public static boolean isPendingRequest() {
        return pendingRequest;
    }

    public static void setPendingRequest(boolean value) {
        pendingRequest = value;
    }

    /**
     * Returns true once a settings activity has been started, not when the permission is granted.
     * It returns false when none could be started or no vendor matched. On older systems the first
     * matching check wins: Huawei and Qiku by manufacturer, the rest by system property.
     */
    public static boolean openFloatWindowPermission(Context context) {
        if (VersionCheck.isMarshmallowOrLater()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            return startIntentSafely(context, intent);
        }
        if (isHuaweiDevice()) {
            return openHuaweiPermissionPage(context);
        }
        if (isMiuiDevice()) {
            return openMiuiPermissionPage(context);
        }
        if (isQikuDevice()) {
            return openOverlaySettings(context);
        }
        if (isMeizuDevice()) {
            return openMeizuPermissionPage(context);
        }
        if (isColorOsDevice()) {
            return openColorOsFloatWindowList(context);
        }
        return false;
    }

    private static boolean openOverlaySettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        return startIntentSafely(context, intent);
    }

    private static boolean openMiuiPermissionPage(Context context) {
        int version = getMiuiVersion();
        // Only MIUI 5 to 8 have a page; any other number, including -1 from a failed parse,
        // returns false.
        switch (version) {
            case 5:
                return openAppDetailsSettings(context);
            case 6:
                return openMiuiAppPermEditor(context);
            case 7:
                return openMiuiAppPermEditorAlt(context);
            case 8:
                return openMiuiPermEditorLegacy(context);
            default:
                return false;
        }
    }

    private static boolean openMeizuPermissionPage(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean openHuaweiPermissionPage(Context context) {
        try {
            Intent intent = new Intent();
            // Each getEmuiVersion call runs getprop again. Its 4.0 fallback also selects this
            // first page.
            if (getEmuiVersion() == 3.1 || getEmuiVersion() == 4.0) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            } else {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
            }
            // Calls startIntent directly so the two exceptions below reach their catch blocks and
            // try a fallback page; any other exception propagates to the caller.
            return startIntent(context, intent);
        } catch (SecurityException e) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            return startIntentSafely(context, intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.permission.TabItem"));
            return startIntentSafely(context, intent);
        }
    }

    // MIUI Version 5
    private static boolean openAppDetailsSettings(Context context) {
        // Opens this app's own details screen; fromParts builds a package URI from the package
        // name.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentSafely(context, intent);
    }

    // MIUI Version 6
    private static boolean openMiuiAppPermEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        // The security-center editor takes the target package in the extra_pkgname extra.
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    // MIUI Version 7
    private static boolean openMiuiAppPermEditorAlt(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    // MIUI Version 8
    private static boolean openMiuiPermEditorLegacy(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // Same action and extra as the version 6 and 7 pages, but a different activity class.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }
    private static boolean openColorOsFloatWindowList(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return startIntentSafely(context, intent);
    }
    private static String getSystemProperty(String key) {
        BufferedReader reader = null;
        Process process = null;
        try {
            // Runs the getprop tool and takes the first line of its output as the value. It
            // returns null on IOException, and also on empty output, since readLine returns null
            // at end of stream.
            process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            // The reader is closed and the process destroyed on every path, including the early
            // return.
            IoUtils.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }
    }


    private static int getMiuiVersion() {
        String versionName = getSystemProperty("ro.miui.ui.version.name");
        if (versionName != null) {
            try {
                // Drops the first character before parsing, so a value like V8 yields 8 and V10
                // yields 10 (which then has no page). A null or non-numeric value yields -1.
                return Integer.parseInt(versionName.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static void showFloatWindowPermissionDialog(BActivity activity, boolean isRequest) {
        FloatWindowPermissionDialog dialog = new FloatWindowPermissionDialog();
        // Shown through the activity's support fragment manager under a fixed tag.
        dialog.show(activity.getSupportFragmentManager(), "DialogFloatWindowPermissionDialogFloatWindowPermission");
    }
    private static boolean startIntentSafely(Context context, Intent intent) {
        try {
            // Any exception from the start, such as a missing activity or a refused permission, is
            // printed and turned into false.
            return startIntent(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean startIntent(Context context, Intent intent) {
        // A BaseActivity context starts the intent for a result (NEW_TASK would send it a cancelled
        // result at once); any other context starts it plainly.
        if (context instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) context;
            // The result comes back to the activity's onActivityResult with request code 10119.
            baseActivity.startActivityForResult(intent, 10119);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // True only means the start call returned without throwing.
        return true;
    }

    /** Names the video player uses for the overlay permission and its pending request. */
    public static boolean hasPermission(Context context) {
        // Also refreshes overlayGranted, as checkOverlayPermission does.
        return checkOverlayPermission(context);
    }

    public static void requestPermission(BActivity activity, boolean isRequest) {
        showFloatWindowPermissionDialog(activity, isRequest);
    }

    public static boolean isRequesting() {
        return isPendingRequest();
    }

    public static void setRequesting(boolean value) {
        setPendingRequest(value);
    }
}
