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
        // Called first so subclasses can override clearDefaults to skip its w(0) call.
        clearDefaults(builder);
        builder.s(null);
        builder.C(null);

        builder.F(true);
        builder.H(2);
        builder.n(channelId);
        // Always the build time, not the stored timestamp field.
        builder.P(System.currentTimeMillis());
        builder.J( true);
        builder.G(false);
        builder.E(0);
        builder.l(false);
    }

    public void clearDefaults(NotificationCompat.Builder builder) {
        builder.w(0);
    }
}
