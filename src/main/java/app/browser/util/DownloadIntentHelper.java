/*
 * Builds PendingIntents for download notifications and handles them when they come back. The open
 * action is an activity intent to MainActivity; pause and restore are broadcasts. All three carry
 * the download key under "download_progress_tag". handleDownloadIntent is the receiving side: it
 * matches the action, then opens DownloadActivity for the key, or finds the DownloadController
 * handle and pauses or resumes it.
 */
package app.browser.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

import download.DownloadHandle;
import util.BundleUtil;
import download.DownloadController;

public class DownloadIntentHelper {
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, BundleUtil.getPendingIntentFlags());
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, BundleUtil.getPendingIntentFlags());
    }

    public static PendingIntent createOpenDownloadIntent(Context context, String key) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.prisario.browser.download.content");
        intent.putExtra("download_progress_tag", key);
        // The request code comes from elapsedRealtime, so intents made at different moments do not
        // replace one another; PendingIntents with equal intents and request codes are shared. The
        // int cast wraps after 2^31 ms of uptime.
        return getActivityPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPauseDownloadIntent(Context context, String key) {
        Intent intent = new Intent("com.prisario.browser.download.pause");
        intent.putExtra("download_progress_tag", key);
        return getBroadcastPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createRestoreDownloadIntent(Context context, String key) {
        Intent intent = new Intent("com.prisario.browser.download.restore");
        intent.putExtra("download_progress_tag", key);
        return getBroadcastPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true for any of the three actions, even when no handle exists for the key. It
     * returns false for any other action so the caller can handle that intent.
     */
    public static boolean handleDownloadIntent(Activity activity, Intent intent) {
        if ("com.prisario.browser.download.content".equals(intent.getAction())) {
            DownloadActivity.startWithTag(activity, intent.getStringExtra("download_progress_tag"));
            return true;
        } else if ("com.prisario.browser.download.pause".equals(intent.getAction())) {
            String key = intent.getStringExtra("download_progress_tag");
            DownloadHandle progress = DownloadController.getInstance().getHandle(key);
            if (progress != null) progress.pause();
            return true;
        } else if ("com.prisario.browser.download.restore".equals(intent.getAction())) {
            String key = intent.getStringExtra("download_progress_tag");
            DownloadHandle progress = DownloadController.getInstance().getHandle(key);
            if (progress != null) progress.resume();
            return true;
        }
        return false;
    }
}
