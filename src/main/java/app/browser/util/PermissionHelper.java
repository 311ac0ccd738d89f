/*
 * Builds the explanation dialogs and sends the runtime requests for location and storage
 * permissions. Each dialog's positive button either requests the permission or, when a request
 * dialog cannot be shown, opens the app's settings page with startActivityForResult. The request
 * codes carry the purpose: storage requests use 3000 + 2 × type, returns from settings for storage
 * use 3001 + 2 × type, and location uses 3050 and 3051. The activity's result callbacks must match
 * these codes. When both the target SDK and the device are Android 13 (TIRAMISU) or later, storage
 * counts as granted and is never requested.
 */
package app.browser.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.dialog3.DialogHelper;
import permission.PermissionChecker;
import util.AppContext;
import com.prisario.browser.R;

public class PermissionHelper {
    public static DialogHelper.DialogBuilder createLocationPermissionDialog(AppCompatActivity activity) {
        // The shouldShowRequestPermissionRationale result is used as "a request dialog can still be shown"; when it is false, the
        // user is sent to the app settings.
        boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        return buildPermissionDialog(activity, canRequest);
    }

    public static DialogHelper.DialogBuilder createStoragePermissionDialog(AppCompatActivity activity, int type) {
        boolean canRequest;
        // In that case canRequest is forced true. The positive button then calls
        // requestStoragePermission, which returns without asking.
        if (AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            canRequest = true;
        } else {
            canRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.cancelable = false;
        builder.canceledOnOutsideTouch = false;
        builder.title = activity.getString(R.string.string7f1205b5);
        // Types 0 to 3 each pick a message; other types set no message here.
        switch (type) {
            case 0:
                builder.message = activity.getString(canRequest ? R.string.string7f1205b1 : R.string.string7f1205b4);
                break;
            case 1:
                builder.message = activity.getString(canRequest ? R.string.string7f1207cb : R.string.string7f1207cc);
                break;
            case 2:
                builder.message = activity.getString(canRequest ? R.string.string7f1207cd : R.string.string7f1207ce);
                break;
            case 3:
                builder.message = activity.getString(canRequest ? R.string.string7f1207cf : R.string.string7f1207d0);
                break;
        }
        builder.negativeText = activity.getString(R.string.string7f120110);
        builder.positiveText = activity.getString(canRequest ? R.string.string7f1201c2 : R.string.string7f1205b3);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            if (canRequest) {
                PermissionHelper.requestStoragePermission(activity, type);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Worked case: type 2 gives 3005. Types outside 0 to 4 keep 3001.
                int requestCode = 3001;
                switch (type) {
                    case 0:
                        requestCode = 3001;
                        break;
                    case 1:
                        requestCode = 3003;
                        break;
                    case 2:
                        requestCode = 3005;
                        break;
                    case 3:
                        requestCode = 3007;
                        break;
                    case 4:
                        requestCode = 3009;
                        break;
                }
                activity.startActivityForResult(intent, requestCode);
            }
        };
        // The dialog is dismissed when the back key is released. Returning false leaves the event
        // unconsumed.
        builder.onKeyListener = (dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dialog.dismiss();
            }
            return false;
        };
        return builder;
    }

    /**
     * When isCompleteSuccess is true, the dialog uses the request texts and calls
     * requestLocationPermission. When it is false, it uses the settings texts and opens settings,
     * which return with code 3051.
     */
    public static DialogHelper.DialogBuilder buildPermissionDialog(AppCompatActivity activity, boolean isCompleteSuccess) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.cancelable = false;
        builder.canceledOnOutsideTouch = false;
        builder.title = activity.getString(R.string.string7f1205b5);
        builder.message = activity.getString(isCompleteSuccess ? R.string.string7f120594 : R.string.string7f120595);
        builder.negativeText = activity.getString(R.string.string7f120110);
        builder.positiveText = activity.getString(isCompleteSuccess ? R.string.string7f1201c2 : R.string.string7f1205b3);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            if (isCompleteSuccess) {
                PermissionHelper.requestLocationPermission(activity);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, 3051);
            }
        };
        builder.onKeyListener = (dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dialog.dismiss();
            }
            return false;
        };
        return builder;
    }

    public static boolean hasLocationPermission(AppCompatActivity activity) {
        // Either fine or coarse location counts as granted.
        return PermissionChecker.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionChecker.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasStoragePermission(Activity activity, String permission) {
        if (AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        // Both read and write storage must be held for this to return true.
        return PermissionChecker.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestLocationPermission(AppCompatActivity activity) {
        // The result arrives in the activity's onRequestPermissionsResult with code 3050.
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 3050);
    }

    public static void requestStoragePermission(AppCompatActivity activity, int type) {
        if (AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return;
        // Worked case: type 3 gives 3006. Types outside 0 to 4 keep 3000.
        int code = 3000;
        switch (type) {
            case 0:
                code = 3000;
                break;
            case 1:
                code = 3002;
                break;
            case 2:
                code = 3004;
                break;
            case 3:
                code = 3006;
                break;
            case 4:
                code = 3008;
                break;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }
}
