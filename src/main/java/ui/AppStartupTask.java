/*
 * At startup it sets foreground, copies preferences into AppFlags and GridConfig, starts the
 * countdown manager and then registers onStateChanged with AppContext. Each state change is
 * compared with lastState: a change from 1 to 0 stamps the time, and a change from 0 to 1 measures
 * the absence. On such a return it may post a LockPrivateEvent and pauses or resumes the
 * ExportManager.
 */
package ui;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import app.data.ExportManager;
import app.gallery.album.GridConfig;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.CountdownManager;

import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent;

import util.AppContext;

/**
 * On startup, loads preferences into runtime flags, then tracks foreground and background changes
 * to lock private content and start or refresh the export scan.
 */
public class AppStartupTask implements AppContext.StartupListener {

    /**
     * Starts at 0 and lastChangeTime at 0, so a first callback of 1 counts as a return whose
     * absence spans the time since boot.
     */
    private int lastState;
    private long lastChangeTime;
    private boolean foreground;

    @Override
    public void startupAfterApplicationInitialized(Application application) {
        foreground = true;
        loadSettings();
        CountdownManager.getInstance().start();
        AppContext.getInstance().addStateListener(this::onStateChanged);
    }

    // copies stored preferences into the runtime flags
    private void loadSettings() {
        AppFlags.errorCount = AppPreferences.getInstance().getDateViewType();
        AppFlags.timeoutSeconds = AppPreferences.getInstance().getTrashTime();
        // parseInt throws NumberFormatException if either stored string is not a whole number.
        AppFlags.gridColumns = Integer.parseInt(AppPreferences.getInstance().getSlideTime());
        AppFlags.thumbnailSize = Integer.parseInt(AppPreferences.getInstance().getAutoSlideTime());
        AppFlags.autoPlay = AppPreferences.getInstance().isHidePic();
        AppFlags.confirmDelete = AppPreferences.getInstance().isHideVideo();
        AppFlags.animateEnabled = AppPreferences.getInstance().isShowSdLogo();
        AppFlags.vibrateEnabled = AppPreferences.getInstance().isHideTrash();
        AppFlags.lockOrientation = AppPreferences.getInstance().isAutoPlayGif();
        // keepScreenOn is only switched on here, when no security question is set and closeTip is
        // below 3; otherwise it keeps its earlier value.
        boolean isNeedKeeping = !TextUtils.isEmpty(AppPreferences.getInstance().getSecurityQuestion())
            || AppPreferences.getInstance().getCloseTip() >= 3;
        if (!isNeedKeeping) AppFlags.keepScreenOn = true;
        if (AppPreferences.getInstance().getImageAutoColumn() != 0) {
            GridConfig.getInstance().setColumns(AppPreferences.getInstance().getImageAutoColumn());
        } else {
            // With no auto column count the stored size is capped, so 7 becomes 5.
            GridConfig.getInstance().setColumns(Math.min(AppPreferences.getInstance().getColumnsSize(), 5));
        }
        GridConfig.getInstance().setItemSize(AppPreferences.getInstance().getAlbumViewSize());
    }

    // state 1 -> 0 records the time; 0 -> 1 handles the return
    private void onStateChanged(int state) {
        if (lastState == 1 && state == 0) {
            lastChangeTime = SystemClock.elapsedRealtime();
        } else if (lastState == 0 && state == 1) {
            long currentTime = SystemClock.elapsedRealtime();
            boolean lockImmediately = AppPreferences.getInstance().isLockImmediately() || AppPreferences.getInstance().isLockWhenLeaveFolder();
            if (AppPreferences.getInstance().isAutoPlayVideo() && VideoSettings.getInstance().isAutoPlayMuted()) {
                PlayerManager.getInstance().setMuted(true);
            }

            long diff = currentTime - lastChangeTime;
            // With neither lock option, 45 s away posts nothing and 90 s posts the lock; with
            // either option any absence over 0 ms locks.
            boolean flag = diff > (lockImmediately ? 0 : 60 * 1000);
            if (flag) {
                EventBus.getDefault().post(new LockPrivateEvent());
            }

            // The first coming to the foreground after startup starts the export scan. Later, an
            // absence of more than 5 min starts it again and one of more than 3 s refreshes it.
            if (foreground) {
                // foreground is true only until the first return is handled. That return and any
                // absence over 5 minutes call pause; over 3 s up to 5 minutes calls resume; 3 s or
                // less does neither.
                foreground = false;
                ExportManager.getInstance().pause();
            } else if (diff > 5 * 60 * 1000L) {
                foreground = false;
                ExportManager.getInstance().pause();
            } else if (diff > 3 * 1000L) {
                ExportManager.getInstance().resume();
            }
        }
        // Updated last so the checks above compare against the previous state.
        if (lastState != state) {
            lastState = state;
        }
    }

}
