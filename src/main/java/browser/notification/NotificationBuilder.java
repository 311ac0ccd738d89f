package browser.notification;

import androidx.core.app.NotificationCompat;

/**
 * a builder to use with notifications.
 */
public interface NotificationBuilder {
    /**
     * Build the notification.
     */
    NotificationCompat.Builder build();

    /**
     * Sets the notification's timestamp.
     *
     * @param timestamp  New timestamp.
     */
    void setTimestamp(long timestamp);

    /**
     * @return Notification's timestamp.
     */
    long getTimestamp();

    /**
     * Sets the channel id.
     *
     * @param channelId  New channel id.
     */
    NotificationBuilder setChannelId(String channelId);

    /**
     * Sets the channel name.
     *
     * @param channelName  New channel name.
     */
    NotificationBuilder setChannelName(String channelName);
}
