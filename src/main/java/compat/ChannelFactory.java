/*
 * Wraps the NotificationChannel constructor, which exists only from API 26, so callers must check
 * the SDK level first.
 */
package compat;

import android.app.NotificationChannel;


/**
 * Builds notification channels (API 26+).
 */
public class ChannelFactory {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
