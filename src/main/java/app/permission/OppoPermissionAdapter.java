package app.permission;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import util.BitFlagUtil;
import app.util.CursorUtils;
import util.Logger;
import util.VersionCheck;

public class OppoPermissionAdapter extends PermissionAdapter {

    @Override
    protected PermissionState getAutoStartState(Context context) {
        // flags is a bit set: 1 is always present, 2 is added when overlay drawing is denied, and 4
        // when the version is restricted. A value of exactly 1 means nothing is missing.
        int flags;
        if (VersionCheck.isMarshmallowOrLater() && !Settings.canDrawOverlays(context)) {
            flags = 3;
        } else {
            flags = 1;
        }
        if (!VersionCheck.isUnrestrictedVersion()) {
            flags = flags | 4;
        }
        if (flags != 1) {
            // State 1 only when prefersOverlayRequest holds and overlay is missing, otherwise 2.
            // For example, flags 7 describes overlay and auto start, since describePermissions
            // ignores bit 1.
            return PermissionState.createWithFlags(
                    VersionCheck.prefersOverlayRequest() && BitFlagUtil.hasFlag(flags, 2) ? 1 : 2,
                    describePermissions(context, flags),
                    4, flags);
        }
        return super.getAutoStartState(context);
    }

    @Override
    protected PermissionState getNotificationState(Context context) {
        return VersionCheck.isNotificationCheckNeeded() ? super.getNotificationState(context) : PermissionState.createDefault(32);
    }

    @Override
    protected PermissionState getShortcutState(Context context) {
        // Initial state when the settings entry does not mention this package
        int s = VersionCheck.isShortcutCheckNeeded() && !VersionCheck.isUnrestrictedVersion() ? 2 : 0;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
            String packageName = context.getApplicationContext().getPackageName();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // The first row that names the package decides: ", 1" clears the state and ", 0" sets
            // it to 1. With no match, or a null cursor that throws into the catch, the initial
            // value stands.
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains(packageName + ", 1")) {
                        s = 0;
                        break;
                    } else if (value.contains(packageName + ", 0")) {
                        s = 1;
                        break;
                    }
                }
            }
        } catch (Exception ignore) {
            Logger.d("OppoAdapter", ignore);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return s != 0 ? PermissionState.create(s,
                describePermissions(context, 16), 16) :
                super.getShortcutState(context);
    }
}
