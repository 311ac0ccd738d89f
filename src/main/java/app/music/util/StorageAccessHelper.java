/*
 * Static checks and actions for storage and media permissions. hasStoragePermission delegates to
 * GridSpacingUtils. isMediaPermissionMissing tells whether audio read access is lacking on newer
 * Android versions. openAllFilesAccessSettings opens the system all-files-access screen for this
 * app and waits for a result under the given request code.
 */
package app.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.prisario.music.activity.base.BaseActivity;

import config.GridSpacingUtils;
import app.filetools.PermissionUtils;

public class StorageAccessHelper {

    public static boolean hasStoragePermission(Context context) {
        return GridSpacingUtils.hasPermission(context, 2);
    }

    /**
     * Before API 33, this always returns false. From API 33 it is false when the app is an
     * external storage manager, and otherwise true only if READ_MEDIA_AUDIO is not granted.
     */
    public static boolean isMediaPermissionMissing(BaseActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        if (Environment.isExternalStorageManager()) {
            return false;
        }
        return !PermissionUtils.hasPermission(activity, mediaAudioPermission());
    }

    public static String mediaAudioPermission() {
        return android.Manifest.permission.READ_MEDIA_AUDIO;
    }

    public static void openAllFilesAccessSettings(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The "package:" URI opens the settings entry for this app instead of the list of all
            // apps.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Name the video player uses. */
    public static boolean isGranted(Context context) {
        return hasStoragePermission(context);
    }
}
