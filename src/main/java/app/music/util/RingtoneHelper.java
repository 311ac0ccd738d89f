/*
 * Sets a MediaStore audio track as the device's default ringtone. The ringtoneRequest field holds
 * the pending track id, and 0 means nothing is pending. handleRingtoneRequest applies it only on
 * API 23 and up, and only when the app may write system settings. The update runs on the IO
 * executor, and a toast reports success or failure.
 */
package app.music.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import util.AppContext;
import util.Logger;
import util.ToastUtils;
import util.VersionCheck;
import app.concurrent.ThreadPools;
import app.resources.StringRes;

public class RingtoneHelper {
    /**
     * Id of the track waiting to become the ringtone; 0 means none.
     */
    private static int ringtoneRequest;

    private static void applyRingtone(int musicId) {
        // Cleared before the work is queued, so each request is applied at most once, even if
        // handleRingtoneRequest is called again.
        ringtoneRequest = 0;
        Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    // Flags the MediaStore row with the matching _id as a ringtone, then builds
                    // that row's content URI to pass to RingtoneManager.
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?",
                            new String[]{String.valueOf(musicId)});
                    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(musicId));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    ToastUtils.show(context, StringRes.ringtoneSetSucceeded);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(context, StringRes.ringtoneSetFailed);
                }
            }
        });
    }

    /**
     * Settings.System.canWrite exists from API 23; the lint suppression relies on the isAtLeastM
     * guard before the call.
     */
    @SuppressLint("NewApi")
    public static void handleRingtoneRequest() {
        if (Logger.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application application = AppContext.getInstance().getApplication();
        if (ringtoneRequest != 0 && VersionCheck.isAtLeastM()) {
            // Without write permission the id stays pending, so a later call after the user grants
            // access can still apply it.
            if (application != null && Settings.System.canWrite(application)) {
                applyRingtone(ringtoneRequest);
            }
        }
    }
}
