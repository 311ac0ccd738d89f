/*
 * Builds and posts the app's single status-bar notification under id 1, using a custom RemoteViews
 * layout whose buttons each open MainActivity with a different key_search_type extra. The
 * prisario_notification_type preference picks the layout. With 0, the weather layout is filled
 * from the given or stored weather data; any other value shows a layout with text, hotspot, scan
 * and settings buttons. showNotification creates the channel on Android O and later and posts with
 * FLAG_NO_CLEAR, and cancelNotification removes the same id.
 */
package app.browser.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.prisario.browser.R;
import com.prisario.browser.activity.MainActivity;

import compat.ChannelFactory;

import model.AddressInfo;
import model.WeatherData;

import app.browser.util.AppPreferences;
import app.browser.util.UnitConverter;

import app.weather.WeatherDao;

import weather.WeatherUtils;

public class NotificationHelper {
    private NotificationManager notificationManager;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private RemoteViews buildRemoteViews(Context context, AddressInfo addressInfo, WeatherData weatherData) {
        // Read on every build, so a changed preference takes effect the next time showNotification
        // runs.
        int type = AppPreferences.getInstance().getInt("prisario_notification_type", 0); // default: weather notification
        RemoteViews remoteViews;
        if (type == 0) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_extend);
            // Null arguments fall back to the values WeatherDao has stored, which is how
            // showDefaultNotification fills the weather layout.
            if (addressInfo == null) {
                addressInfo = WeatherDao.getInstance().getCity();
            }
            if (weatherData == null) {
                weatherData = WeatherDao.getInstance().getCurrentWeather();
            }
            // The temperature block is shown only when both city and weather are known; otherwise
            // the no-weather block takes its place and gets the same tap intent.
            if (addressInfo != null && weatherData != null) {
                remoteViews.setViewVisibility(R.id.item_temperature, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.item_no_weather, View.GONE);
                remoteViews.setTextViewText(R.id.temperature, UnitConverter.formatTemperatureWithSettings(weatherData.getValue("tempC"), true));
                // weatherCode is parsed as an int, so a non-numeric stored value throws
                // NumberFormatException here.
                remoteViews.setTextViewText(R.id.mine_voice, WeatherUtils.getWeatherText(this.context, Integer.parseInt(weatherData.getValue("weatherCode"))));
                remoteViews.setTextViewText(R.id.address_name, addressInfo.getName());
                remoteViews.setOnClickPendingIntent(R.id.item_temperature, createPendingIntent(context, 101, "weather_type"));
            } else {
                remoteViews.setViewVisibility(R.id.item_temperature, View.GONE);
                remoteViews.setViewVisibility(R.id.item_no_weather, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.item_no_weather, createPendingIntent(context, 101, "weather_type"));
            }
            // Request codes 100 to 107 are all distinct. These PendingIntents target the same
            // activity and differ only in their extra, which is not part of a PendingIntent's
            // identity. Sharing a code would therefore let FLAG_UPDATE_CURRENT overwrite one
            // button's extra with another's.
            remoteViews.setOnClickPendingIntent(R.id.hot_spot, createPendingIntent(context, 102, "hotspot"));
            remoteViews.setOnClickPendingIntent(R.id.setting_notify, createPendingIntent(context, 103, "setting"));
            return remoteViews;
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_extend_b);
        remoteViews.setOnClickPendingIntent(R.id.input_text, createPendingIntent(context, 104, "text_type"));
        remoteViews.setOnClickPendingIntent(R.id.hot_spot, createPendingIntent(context, 105, "hotspot"));
        remoteViews.setOnClickPendingIntent(R.id.scan_code, createPendingIntent(context, 106, "voice_type"));
        remoteViews.setOnClickPendingIntent(R.id.setting_notify, createPendingIntent(context, 107, "setting"));
        return remoteViews;
    }

    private PendingIntent createPendingIntent(Context context, int requestCode, String keySearchType) {
        // Android S and later require mutability to be declared, so FLAG_MUTABLE is added only
        // there.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity tells the buttons apart by this extra value.
        intent.putExtra("key_search_type", keySearchType);

        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /** The bar notification stays after the screen closes; the helper holds nothing else to free. */
    public void release() {
    }

    public void cancelNotification() {
        // Id 1 matches the id used in showNotification.
        notificationManager.cancel(1);
    }

    public void dismissNotification() {
        cancelNotification();
    }

    public void showDefaultNotification() {
        showNotification(null, null);
    }

    public void showNotification(AddressInfo addressInfo, WeatherData weatherData) {
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationManager accepts creating a channel whose id already exists, so this can
            // run on every call.
            NotificationChannel channel = ChannelFactory.create("1", "Channel1", 3);
            channel.enableLights(false);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, "1");
        } else {
            // Before O the system does not use the channel id given to the builder.
            builder = new NotificationCompat.Builder(context, "default");
        }

        builder.setContent(buildRemoteViews(context, addressInfo, weatherData));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setDefaults(4);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon));
        // A tap outside the custom buttons opens MainActivity with text_type, like the text button
        // of the second layout.
        builder.setContentIntent(createPendingIntent(context, 100, "text_type"));

        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification through clear-all even though setOngoing is false,
        // so cancelNotification is what removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager.notify(1, notification);
    }
}
