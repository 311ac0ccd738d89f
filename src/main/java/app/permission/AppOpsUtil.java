/*
 * Asks AppOpsManager by reflection whether this package may start activities from the background
 * or install shortcuts. Each public check resolves an op code from a named AppOpsManager field,
 * falling back to a fixed number. It then calls the int-based checkOp or checkOpNoThrow with the
 * calling uid and the package name. Any failure is logged and the op counts as allowed.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import reflect.support.ReflectUtils;

import util.Logger;

public class AppOpsUtil {
    /**
     * Returns false only when the call succeeds with a result other than MODE_ALLOWED, and returns
     * true whenever a lookup or the call throws.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private static boolean isOpAllowed(Context context, String opFieldName, int defaultId) {
        AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int opId = getOpCode(mAppOpsManager, opFieldName, defaultId);
            Method method = null;
            try {
                // checkOp is tried first, and checkOpNoThrow is looked up only if checkOp is not
                // declared. If neither exists, the outer catch logs the error and returns true.
                method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            } catch (Exception e) {
                method = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            }
            if (method != null) {
                method.setAccessible(true);
                Integer result = (Integer) ReflectUtils.invoke(method, mAppOpsManager,
                        new Object[]{opId, Binder.getCallingUid(), context.getPackageName()});
                // A null result counts as not allowed.
                return result != null && result == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception ignore) {
            Logger.d("AppOpsUtil", ignore);
        }
        return true;
    }

    /**
     * Reads the public field named fieldName. A null name, a missing field or a null value falls
     * back to defaultId.
     */
    private static int getOpCode(AppOpsManager appOps, String fieldName, int defaultId) {
        Integer result = null;

        try {
            if (fieldName != null) {
                Field declaredField = AppOpsManager.class.getField(fieldName);
                declaredField.setAccessible(true);
                result = (Integer) declaredField.get(appOps);
            }
        } catch (Exception e) {
            Logger.d("XiaomiAdapter", e);
        }
        if (result != null) {
            return result;
        }

        return defaultId;
    }

    public static boolean isBackgroundStartAllowed(Context context) {
        return isOpAllowed(context, "OP_BACKGROUND_START_ACTIVITY", 10021);
    }

    public static boolean isInstallShortcutAllowed(Context context) {
        return isOpAllowed(context, "OP_INSTALL_SHORTCUT", 10017);
    }


}
