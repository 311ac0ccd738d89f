package config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission checks. Type 1: reading the user's images; type 2: writing anywhere on
 * shared storage (all-files access on Android 11+); any other type is treated as type 1.
 */
public class GridSpacingUtils {

    public static boolean hasPermission(Context context, int type) {
        if (type == 2) {
            if (Build.VERSION.SDK_INT >= 30) {
                return Environment.isExternalStorageManager();
            }
            return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return granted(context, Manifest.permission.READ_MEDIA_IMAGES);
        }
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Side of a photo grid cell: the screen width over 4 columns (type 1), else over 3. */
    public static int getItemSize(Context context, int type) {
        int columns = type == 1 ? 4 : 3;
        return context.getResources().getDisplayMetrics().widthPixels / columns;
    }

    /** The grid spacing the photo lists lay out by: the cell side of getItemSize. */
    public static int getSpacing(Context context, int type) {
        return getItemSize(context, type);
    }

    // (gallery-app) The gallery home's permission prompt.

    /** Shows the screen's explanation first; confirmTask then asks the system. */
    public interface ConfirmCallback {
        void requestConfirm(Activity activity, Runnable confirmTask);
    }

    public static boolean isDenied(Activity activity, int type) {
        return !hasPermission(activity, type);
    }

    /** Asks for the permission of the type (after the callback's explanation, when given). */
    public static void request(Activity activity, int requestCode, int type, ConfirmCallback callback) {
        String permission = type == 2 ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                : Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        Runnable ask = type == 2 && Build.VERSION.SDK_INT >= 30
                ? () -> activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())), requestCode)
                : () -> ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        if (callback != null) {
            callback.requestConfirm(activity, ask);
        } else {
            ask.run();
        }
    }
}
