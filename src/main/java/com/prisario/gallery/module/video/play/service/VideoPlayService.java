/*
 * Keeps a started foreground service whose notification shows the file name of the video
 * PlayerManager currently holds, marked ongoing while it plays. Callers go through sendAction: the
 * exit action stops the service, and any other action starts it in the foreground so that
 * onStartCommand builds the notification again. The static running flag, set in onCreate and
 * cleared in onDestroy, is what isRunning reports and what sendAction checks before sending exit.
 */
package com.prisario.gallery.module.video.play.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.prisario.gallery.entity.ImageEntity;

import videoplayer.PlayerManager;

/**
 * Keeps the gallery player alive while a video plays in the background, with a notification that
 * names the video. PlayerManager drives it through sendAction.
 */
public class VideoPlayService extends Service {
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    private static final String CHANNEL = "gallery_video_play";
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * On API 26 and later a non-exit action uses startForegroundService, which requires the
     * service to call startForeground soon after; onStartCommand does that for every action but
     * exit. Any exception from starting the service is caught and dropped.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, VideoPlayService.class).setAction(action);
        try {
            if (ACTION_EXIT.equals(action)) {
                // Exit is sent only to an instance that already exists, so stopping never creates
                // a service just to end it.
                if (running) {
                    context.startService(intent);
                }
            } else if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any action other than exit falls through to startForeground below.
        if (intent != null && ACTION_EXIT.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // This runs on every non-exit start, so ACTION_UPDATE_NOTIFICATION replaces the
        // notification under the same id with a fresh title and ongoing state.
        startForeground(1101, buildNotification());
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Runs on each build; creating a channel whose id already exists does not add a second
            // one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(android.R.string.untitled), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        ImageEntity entity = PlayerManager.getInstance().getCurrentEntity();
        // The title is the last segment of the entity's path; a null path gives an empty title.
        return builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(new java.io.File(entity.getPath() == null ? "" : entity.getPath()).getName())
                .setOngoing(PlayerManager.getInstance().isPlaying())
                .build();
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
