/*
 * Picks a ROM-specific subclass, reports per-permission states keyed by bit flags, and opens
 * settings screens for a given state. Flags are 2 overlay, 4 auto start, 8 background, 16 shortcut
 * and 32 notification. getPermissionState sends one flag to a per-permission method that
 * subclasses override, and describePermissions turns a flag set into display text.
 * isPermissionGranted takes a returned PermissionState and launches the matching settings screen.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import app.resources.StringRes;
import util.BitFlagUtil;
import util.Logger;
import util.RomUtil;
import util.VersionCheck;

/**
 * 权限检测
 */
public abstract class PermissionAdapter {

    /**
     * The RomUtil checks run in this order and the first match wins, so a device passing several
     * checks gets the earliest adapter.
     */
    public static PermissionAdapter create() {
        if (RomUtil.isXiaomi()) {
            return new XiaomiPermissionAdapter();
        } else if (RomUtil.isHuawei()) {
            return new HuaweiPermissionAdapter();
        } else if (RomUtil.isOppo()) {
            return new OppoPermissionAdapter();
        } else if (RomUtil.isGenericRom()) {
            return new GenericPermissionAdapter();
        } else if (RomUtil.isDefaultRom()) {
            return new DefaultPermissionAdapter();
        } else if (RomUtil.isCustomRom()) {
            return new CustomRomPermissionAdapter();
        } else if (RomUtil.isAltRom()) {
            return new AltPermissionAdapter();
        } else
            return new FallbackPermissionAdapter();
    }

    /**
     * Appends one localized name per set bit, in the order 2, 4, 8, 16, 32, separated by single
     * spaces, and ignores other bits such as 1. For example, flags 20 (4 and 16) gives the auto
     * start name then the shortcut name, and 0 gives an empty string.
     */
    public static String describePermissions(Context context, int flags) {
        StringBuilder sb = new StringBuilder();
        if (BitFlagUtil.hasFlag(flags, 2)) {
            sb.append(context.getString(StringRes.permission_overlay));
        }
        if (BitFlagUtil.hasFlag(flags, 4)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(StringRes.permission_auto_start));
        }
        if (BitFlagUtil.hasFlag(flags, 8)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(StringRes.permission_background));
        }
        if (BitFlagUtil.hasFlag(flags, 16)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(StringRes.permission_shortcut));
        }
        if (BitFlagUtil.hasFlag(flags, 32)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(StringRes.permission_notification));
        }
        return sb.toString();
    }

    /**
     * Opens the system overlay settings for this package and falls back to the app details screen.
     * True means some screen was started.
     */
    private boolean checkOverlayPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (FloatPermissionUtil.startIntentSafely(context, intent)) {
            return true;
        }
        return checkFloatPermission(context);
    }

    /**
     * From API 26 the package and uid go into the platform extras, and they are always added as
     * app_package and app_uid too. If the screen cannot start or building the intent throws, the
     * app details screen is tried instead.
     */
    @SuppressLint("InlinedApi")
    private boolean checkNotificationPermission(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            }
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            return FloatPermissionUtil.startIntentSafely(context, intent) || checkFloatPermission(context);
        } catch (Exception ignore) {
            Logger.d("BasePermissionAdapter", ignore);
            return checkFloatPermission(context);
        }
    }

    protected PermissionState getBackgroundState(Context context) {
        return PermissionState.createDefault(8);
    }

    /**
     * Final, so every subclass reports overlay the same way. Before API 23 it is always the
     * default state; from then on it is state 1 when drawing over other apps is denied.
     */
    protected final PermissionState getOverlayState(Context context) {
        if (!VersionCheck.isMarshmallowOrLater() || Settings.canDrawOverlays(context)) {
            return PermissionState.createDefault(2);
        } else {
            return PermissionState.create(1,
                    describePermissions(context, 2), 2);
        }
    }

    /**
     * From API 29 a missing overlay permission is reported under flag 4 with flags 2, so
     * isPermissionGranted opens the overlay screen. Otherwise the default state is returned.
     */
    protected PermissionState getAutoStartState(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(context)) {
                return PermissionState.createWithFlags(1,
                        describePermissions(context, 2),
                        4, 2);
            }
        }
        return PermissionState.createDefault(4);
    }

    protected PermissionState getNotificationState(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return PermissionState.create(1,
                    describePermissions(context, 32),
                    32);
        } else {
            return PermissionState.createDefault(32);
        }
    }

    /**
     * Any value other than 2, 4, 8, 16 or 32, including combined bits, gets a default state with
     * state 0.
     */
    public final PermissionState getPermissionState(Context context, int flag) {
        if (flag == 2) {
            return getOverlayState(context);
        } else if (flag == 4) {
            return getAutoStartState(context);
        } else if (flag == 8) {
            return getBackgroundState(context);
        } else if (flag == 16) {
            return getShortcutState(context);
        } else if (flag == 32) {
            return getNotificationState(context);
        } else {
            return PermissionState.createDefault(flag);
        }
    }

    protected PermissionState getShortcutState(Context context) {
        return PermissionState.createDefault(16);
    }

    /**
     * Opens the app details screen; subclasses can override this to change the fallback target
     * used by the other screen openers.
     */
    protected boolean checkFloatPermission(Context context) {
        return FloatPermissionUtil.openAppDetails(context);
    }

    /**
     * Starts a settings screen and returns whether one was started, rather than reading a
     * permission. Any state with bit 2 goes to overlay settings, exactly 32 goes to notification
     * settings, and anything else goes to app details.
     */
    public boolean isPermissionGranted(Context context, PermissionState type) {
        if (BitFlagUtil.hasFlag(type.getFlags(), 2)) {
            return checkOverlayPermission(context);
        } else if (type.getFlags() == 32) {
            return checkNotificationPermission(context);
        } else {
            return checkFloatPermission(context);
        }
    }
}
