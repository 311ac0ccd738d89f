/*
 * Checks the shortcut permission through PermissionManager.canSendBroadcast with an
 * INSTALL_SHORTCUT intent. It defers to PermissionAdapter when the broadcast is allowed or when
 * the check cannot run.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import reflect.support.ReflectUtils;

public class HuaweiPermissionAdapter extends PermissionAdapter {
    @Override
    protected PermissionState getShortcutState(Context context) {
        int permission = 0;
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Class cls;
        try {
            cls = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method get = cls.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // A false answer maps to state 1. Any exception, including unboxing a null result,
            // leaves 0, so the inherited default shortcut state is returned.
            permission = ((Boolean) ReflectUtils.invoke(get, cls, new Object[]{context, intent})) ? 0 : 1;
        } catch (Exception ignore) {
        }
        if (permission != 0) {
            return PermissionState.create(permission,
                    PermissionAdapter.describePermissions(context, 16),
                    16);
        }
        return super.getShortcutState(context);
    }
}
