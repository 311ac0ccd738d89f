/*
 * Builds notifications for API 26 and above, where a channel must exist before a notification is
 * posted. It makes sure the channel is registered and then applies the legacy settings through the
 * superclass configure.
 */
package browser.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class ChannelNotificationBuilder extends LegacyNotificationBuilder {

    public ChannelNotificationBuilder(Context context) {
        super(context);
    }

    @Override
    protected void configure(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created only when none exists with this id, with lights, badge and
            // sound off at default importance; an existing channel keeps its earlier name and
            // settings.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationHelper.initialize();
                NotificationChannel channel =
                        new NotificationChannel(channelId, channelName, NotificationManager
                                .IMPORTANCE_DEFAULT);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelId);
        }
        super.configure(builder);
    }

    /**
     * No-op, so legacy configure() skips its setDefaults(0) call here.
     */
    @Override
    public void clearDefaults(NotificationCompat.Builder builder) {
        // Do nothing
    }
}
