/*
 * Asks PackageManager whether a package holds a permission, defaulting to the calling app's own
 * package.
 */
package app.filetools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限工具类
 */
public class PermissionUtils {

    /**
     * 判断是否有权限
     *
     * @param permName 权限
     * @param pkgName  包名
     */
    public static boolean hasPermission(Context context, String permName, String pkgName) {
        PackageManager packageManager = context.getPackageManager();

        // Only PERMISSION_GRANTED counts; every other result returns false.
        if (packageManager.checkPermission(permName, pkgName)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permName) {
        return hasPermission(context, permName, context.getPackageName());
    }
}
