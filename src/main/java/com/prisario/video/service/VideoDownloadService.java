/*
 * Keeps a foreground service alive while downloads report progress, with one notification per
 * download id. Callers go through sendNotifyAction, which starts the service only for the update
 * action, using startForegroundService on Android O and later when it is not yet running.
 * onStartCommand keeps the shown map from id to latest notification and foregroundId, the id
 * currently tied to startForeground; when that download is removed, another shown notification is
 * promoted, or the service leaves the foreground. The static running flag is set in onCreate,
 * cleared in onDestroy, and read by callers on any thread.
 */
package com.prisario.video.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.prisario.video.service.notification.DownloadNotifyData;

import app.res.DrawableRes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Foreground service of the video downloader: one progress notification per running download.
 * ACTION_UPDATE_FOREGROUND_NOTIFICATION shows or refreshes a download's notification,
 * ACTION_REMOVE_NOTIFICATION drops it, and ACTION_COMPlETE_NOTIFICATION ends the service once
 * every download is done.
 */
public class VideoDownloadService extends Service {
    private static final String CHANNEL = "video_download_channel";
    private static final String EXTRA_DATA = "notify_data";
    /**
     * Volatile because isRunning and sendNotifyAction may read it from threads other than the one
     * that sets it.
     */
    private static volatile boolean running;
    /**
     * Id whose notification holds the foreground; 0 means none does.
     */
    private int foregroundId;
    /**
     * Insertion order decides which notification is promoted when the foreground one is removed:
     * the oldest still shown.
     */
    private final Map<Integer, Notification> shown = new LinkedHashMap<>();

    public static boolean isRunning() {
        return running;
    }

    public static void sendAction(Context context, String action) {
        sendNotifyAction(context, action, null);
    }

    public static void sendNotifyAction(Context context, String action, DownloadNotifyData data) {
        boolean update = "ACTION_UPDATE_FOREGROUND_NOTIFICATION".equals(action);
        // Actions other than the update are dropped while the service is not running, so they
        // never start it.
        if (!running && !update) {
            return;
        }
        Intent intent = new Intent(context, VideoDownloadService.class);
        intent.setAction(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        // On Android O and later a service started while not running must go to the foreground;
        // the first update does so in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !running) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created only once; low importance shows progress without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Video downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action and null data.
        String action = intent == null ? null : intent.getAction();
        DownloadNotifyData data = intent == null ? null : (DownloadNotifyData) intent.getSerializableExtra(EXTRA_DATA);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if ("ACTION_UPDATE_FOREGROUND_NOTIFICATION".equals(action) && data != null) {
            Notification notification = build(data);
            shown.put(data.getId(), notification);
            // The first update puts the service in the foreground with its notification; later
            // ones only post or refresh theirs through the manager.
            if (foregroundId == 0) {
                foregroundId = data.getId();
                startForeground(foregroundId, notification);
            } else {
                manager.notify(data.getId(), notification);
            }
        } else if ("ACTION_REMOVE_NOTIFICATION".equals(action) && data != null) {
            shown.remove(data.getId());
            // E.g. with ids 5 and 7 shown and 5 in front, removing 5 makes 7 the foreground
            // notification.
            if (data.getId() == foregroundId && !shown.isEmpty()) {
                // Another download's notification keeps the service in the foreground.
                foregroundId = shown.keySet().iterator().next();
                startForeground(foregroundId, shown.get(foregroundId));
            } else if (data.getId() == foregroundId) {
                // The last notification is gone: the service leaves the foreground and removes its
                // notification, but is not stopped here.
                stopForeground(true);
                foregroundId = 0;
            }
            // Also cancels the id through the manager, which covers notifications posted with
            // notify().
            manager.cancel(data.getId());
        } else if ("ACTION_COMPlETE_NOTIFICATION".equals(action) || foregroundId == 0) {
            // false keeps the current notification on screen while the service stops.
            stopForeground(false);
            stopSelf();
        }
        // The system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

    private Notification build(DownloadNotifyData data) {
        // The progress bar is determinate with a maximum of 100; setOnlyAlertOnce keeps repeated
        // updates from alerting again.
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(DrawableRes.ic_notification)
                .setContentTitle(data.getTitle())
                .setContentText(data.getContent())
                .setProgress(100, data.getProgress(), false)
                .setOnlyAlertOnce(true)
                .build();
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives only through started intents.
        return null;
    }
}
