package install;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether a package is installed on the device (gift install state). */
public class InstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
