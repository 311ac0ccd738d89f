package browser.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The base builder of notifications.
 */
public class BaseNotificationBuilder implements NotificationBuilder {

    protected final Context context;
    protected final NotificationManager notificationManager;

    /**
     * Defaults used until setChannelId/setChannelName are called; set them before build().
     */
    protected String channelId = "WebBrowserChannelId";
    protected String channelName =  "WebBrowserChannelName";
    protected long timestamp;

    /**
     * Creates a builder bound to the given context.
     *
     * @param context  The context.
     */
    public BaseNotificationBuilder(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
    }

    /**
     * Retrieves an instance of a notification builder depending on the platform API levels.
     *
     * @param context  The context.
     *
     * @return An implementation of {@link NotificationBuilder}.
     */
    public static NotificationBuilder create(Context context) {
        // Chooses the channel-aware builder on API 26+, where notifications need a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new ChannelNotificationBuilder(context);
        } else {
            return new LegacyNotificationBuilder(context);
        }
    }

    @Override
    public NotificationCompat.Builder build() {
        // channelId is read here, so setting it after build() does not change this builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        configure(builder);
        return builder;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public BaseNotificationBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    @Override
    public BaseNotificationBuilder setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }


    /**
     * Subclasses must override this; calling build() on a plain BaseNotificationBuilder throws
     * here.
     */
    protected void configure(NotificationCompat.Builder builder) {
        throw new NullPointerException();
    }
}
