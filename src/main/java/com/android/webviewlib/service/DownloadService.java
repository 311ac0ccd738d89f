/*
 * Runs a foreground service that keeps the download notification shown while downloads are in
 * progress. Callers use the static start and stop methods, and start sends either the
 * progress-update or the task-done action. onStartCommand acts on those actions only while the
 * static running flag is set. The static running and foreground flags are shared across the whole
 * process, so other code can read the service state without binding. A token counter lets a
 * task-done command leave the foreground a second later unless a newer command or onDestroy
 * intervenes first.
 */
package com.android.webviewlib.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import app.download2.DownloadManager;

import com.lb.library.service.LifecycleService;

import util.MainThreadExecutor;
import util.VersionCheck;
import util.RegionUtil;
import util.Logger;

public class DownloadService extends LifecycleService {

    public static String actionUpdateProgress = "ACTION_UPDATE_DOWNLOAD_PROGRESS";
    public static String actionTaskDone = "ACTION_DOWNLOAD_TASK_DONE";

    /**
     * True while the service has put its notification in the foreground. stopDownloadWork, stop
     * and onDestroy clear it.
     */
    private static boolean foreground;

    private static boolean running;

    /**
     * Bumped by every progress update, every task-done command and onDestroy. A delayed task-done
     * callback acts only if the value it captured is still the current one.
     */
    private int taskDoneToken;

    @SuppressLint("NewApi")
    public static boolean start(Context context, String action) {
        try {
            Intent intent;
            intent = new Intent(context, DownloadService.class);
            intent.setAction(action);
            if (VersionCheck.isOreoOrLater()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            Logger.log("DownloadService", "e1: " + e);
        }
        return false;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isRunning() {
        return running;
    }

    // Posts the download notification with id 16666 and puts the service in the foreground
    private void showForegroundNotification(String action) {
        // FOREGROUND_SERVICE_TYPE_DATA_SYNC is the foreground type the platform holds this service
        // to, and its timeout callbacks below fire against that type.
        RegionUtil.startForeground(this, 16666,
                DownloadManager.getInstance().createNotificationBuilder(getApplicationContext()).build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        foreground = true;
    }

    /**
     * stopForeground(true) also removes the notification. The running flag stays true unless the
     * service itself is stopped.
     */
    private void stopDownloadWork(boolean stopForeground, boolean stopService) {
        stopForeground(stopForeground);
        foreground = false;
        running = !stopService;
        if (stopService) {
            stopSelf();
        }
    }

    /**
     * Clears both flags at once rather than waiting for onDestroy, so isRunning reads false as
     * soon as this returns. The action is set on the intent only when it is non-null.
     */
    public static void stop(Context context, String action, Bundle data) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            if (action != null)
                intent.setAction(action);
            context.stopService(intent);
            running = false;
            foreground = false;
        } catch (Exception exception) {
            Logger.logError("DownloadService", exception);
        }
    }


    @Override
    public void onCreate() {
        // Set before super.onCreate, so the first onStartCommand already sees the service as
        // running.
        running = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Invalidates any pending task-done callback, so it does nothing after the service is
        // destroyed.
        taskDoneToken++;
        running = false;
        foreground = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Logger.log("DownloadService", "onStartCommand:" + action);
        if (action != null) {
            if (isRunning()) {
                // A progress update cancels any pending task-done stop by bumping the token. It
                // returns START_STICKY so the platform may restart the service if it is killed.
                if (actionUpdateProgress.equals(action)) {
                    taskDoneToken++;
                    showForegroundNotification(null);
                    return START_STICKY;
                } else if (actionTaskDone.equals(action)) {
                    showForegroundNotification(null);
                    final int token = ++taskDoneToken;
                    MainThreadExecutor.getInstance().postDelayed(() -> {
                        if (token == taskDoneToken) {
                            stopDownloadWork(false, false);
                        }
                    }, 1000);
                    return START_NOT_STICKY;
                }
            }
        }
        // A null intent, an unknown action, or any action that arrives while running is false
        // falls through to here without touching the notification.
        return START_NOT_STICKY;
    }

    @Override
    public void onTimeout(int startId) {
        // When the platform's foreground time limit runs out, the notification is removed and the
        // service stops itself, which also clears running.
        Logger.log("DownloadService", "onTimeout ... startId: " + startId);
        stopDownloadWork(true, true);
        super.onTimeout(startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        Logger.log("DownloadService", "onTimeout ... startId: " + startId + " fgsType: " + fgsType);
        stopDownloadWork(true, true);
        super.onTimeout(startId, fgsType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
