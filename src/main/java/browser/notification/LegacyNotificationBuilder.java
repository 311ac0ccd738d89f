package browser.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Builder for old API versions without support for channels.
 */
class LegacyNotificationBuilder extends BaseNotificationBuilder {

    public LegacyNotificationBuilder(Context context) {
        super(context);
    }

    @Override
    protected void configure(NotificationCompat.Builder builder) {
        // Called first so subclasses can override clearDefaults to skip its setDefaults(0) call.
        clearDefaults(builder);
        builder.setContentText(null);
        builder.setLargeIcon(null);

        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setChannelId(channelId);
        // Always the build time, not the stored timestamp field.
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen( true);
        builder.setOnlyAlertOnce(false);
        builder.setNumber(0);
        builder.setAutoCancel(false);
    }

    public void clearDefaults(NotificationCompat.Builder builder) {
        builder.setDefaults(0);
    }
}
