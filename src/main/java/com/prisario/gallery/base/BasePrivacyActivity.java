/*
 * Re-locks vault screens after the app comes back from the background. When either lock preference
 * is on, onStop records the time, and onRestart starts LockActivity if the gap exceeds 500 ms, a
 * privacy password exists, and the top activity is this screen or one of the three album screens.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;

import util.AppContext;

public abstract class BasePrivacyActivity extends BasePreviewActivity {

    private long lastStopTime;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppPreferences.getInstance().isLockImmediately() || AppPreferences.getInstance().isLockWhenLeaveFolder()) {
            long now = SystemClock.elapsedRealtime();
            // A lastStopTime of 0 means no stop was recorded. Example: stopped at 10,000 ms and
            // restarted at 10,300 is a 300 ms gap and does not lock, while a restart at 10,800
            // does.
            if (lastStopTime > 0 && now - lastStopTime > 500) {
                Activity activity = AppContext.getInstance().getTopActivity();
                // The album screens are matched by testing whether the top activity's class string
                // contains their class string.
                if (activity == this || activity.getClass().toString().contains(AlbumImageActivity.class.toString()) || activity.getClass().toString().contains(AddressAlbumActivity.class.toString()) || activity.getClass().toString().contains(VideoAlbumActivity.class.toString())) {
                    if (ImageOperations.hasPrivacyPassword()) {
                        LockActivity.start(this);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppPreferences.getInstance().isLockImmediately() || AppPreferences.getInstance().isLockWhenLeaveFolder()) {
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }

    /** (gallery-app) Screens showing vault pages refresh them and their title here. */
    public void onPrivacyModeChanged(boolean secret) {
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    public void refreshPages() {
    }
}
