/*
 * Foreground service that turns action strings into PlaybackRouter calls and keeps a media
 * notification up. Callers go through sendAction, which starts the service. onStartCommand
 * dispatches on the intent's action and then redraws the notification for the current item; for
 * stop and exit it tears the service down instead. The static running flag is set in onCreate and
 * cleared in onDestroy. It decides whether a start must be a foreground start, and lets exit
 * requests be dropped when the service is not running.
 */
package com.prisario.mediaplayer.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import com.prisario.mediaplayer.entity.MediaItem;

import app.notification.music.MusicNotificationInfo;
import app.playback.notification.BaseNotificationBuilder;
import app.playback.notification.NotificationInfo;
import app.player.PlaybackRouter;
import app.playmode.AudioModeUtil;
import palette.PaletteBitmap;

/**
 * Background playback service: keeps the player alive while no screen is shown, shows the media
 * notification and carries out the notification's and the media buttons' actions through
 * PlaybackRouter.
 */
public class MusicPlayService extends Service {
    /**
     * One fixed ID, so each startForeground call replaces the same notification rather than adding
     * a new one.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * volatile so that writes made in the lifecycle callbacks are seen by sendAction callers on
     * other threads.
     */
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Starts the service (in the foreground from Android 8 on) with the given action.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        boolean exit = "opraton_action_exit".equals(action) || "music_action_stop".equals(action);
        // Sending stop or exit to a service that is not running would otherwise start it only to
        // shut it down.
        if (exit && !running) {
            return;
        }
        // From Android 8 on, a stopped service must be started in the foreground, and
        // startForeground in updateNotification meets that. A service that is already running gets
        // a plain start.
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
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        PlaybackRouter router = PlaybackRouter.getInstance();
        if ("music_action_previous".equals(action)) {
            router.playPrevious();
        } else if ("music_action_next".equals(action)) {
            router.playNext();
        } else if ("music_action_play_pause".equals(action)) {
            router.togglePlayPause();
        } else if ("music_action_random".equals(action)) {
            // Cycles the audio mode to the one after the router's current mode.
            router.setAudioEffect(AudioModeUtil.nextMode(router.getMode()));
        } else if ("music_action_stop".equals(action) || "opraton_action_exit".equals(action)) {
            router.exitPlayer();
            // The notification is removed before stopping, and returning here skips the
            // notification redraw below.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // No cover is passed, so the notification shows the default art.
        updateCover(router.getCurrentItem(), null);
        return START_NOT_STICKY;
    }

    /**
     * Shows the notification for the current item with the given cover (none: the default art).
     */
    public void updateCover(MediaItem item, Bitmap cover) {
        if (item == null) {
            // With no current item, no notification is shown or updated.
            return;
        }
        PaletteBitmap art = cover == null ? PaletteBitmap.getDefault() : new PaletteBitmap(cover, null);
        updateNotification(new MusicNotificationInfo(item, PlaybackRouter.getInstance().isPlaying(), false, art));
    }

    public void updateNotification(NotificationInfo info) {
        Notification notification = BaseNotificationBuilder.create(this, info, false).build(info);
        // startForeground both shows or replaces the notification under NOTIFICATION_ID and keeps
        // the service in the foreground.
        startForeground(NOTIFICATION_ID, notification);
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
