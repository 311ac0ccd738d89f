/*
 * Builds a PendingIntent that starts a service: getForegroundService from Oreo on, and getService
 * before that, both with the same arguments.
 */
package app.music.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import util.VersionCheck;

public class PendingServiceFactory {

    public static PendingIntent createServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (VersionCheck.isOreoOrLater()) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        } else {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
    }
}
