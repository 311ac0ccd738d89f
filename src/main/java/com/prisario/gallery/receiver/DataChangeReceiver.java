/*
 * Watches the system broadcasts for a manual time change, a date change and the minute tick. On
 * each one it compares DateTimeUtils.formatTime of the current time with the last value it saw.
 * Only when the two differ does it reset DateTimeUtils and post DataEvent.obtain(0) on the default
 * EventBus. A single shared instance is handed out, and each activity registers and unregisters
 * it.
 */
package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.gallery.ui.DateTimeUtils;

import com.prisario.gallery.base.BaseActivity;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;

public class DataChangeReceiver extends BroadcastReceiver {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * receiver.
     */
    private static volatile DataChangeReceiver instance;
    /**
     * Seeded when the instance is built, so a broadcast changes nothing until the formatted text
     * differs from this value.
     */
    private String lastDate = DateTimeUtils.formatTime(System.currentTimeMillis());

    public static DataChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (DataChangeReceiver.class) {
                if (instance == null) {
                    instance = new DataChangeReceiver();
                }
            }
        }
        return instance;
    }

    public void register(BaseActivity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // ACTION_TIME_TICK arrives every minute, so a change in the formatted text is caught
        // within about a minute even without a date broadcast.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        activity.registerReceiver(this, intentFilter);
    }

    public void unregister(BaseActivity activity) {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only refresh when the formatted date has actually changed
        String date = DateTimeUtils.formatTime(System.currentTimeMillis());
        if (!lastDate.equals(date)) {
            // Reset runs before the post, so handlers of the event see DateTimeUtils already
            // reset.
            DateTimeUtils.reset();
            EventBus.getDefault().post(DataEvent.obtain(0));
            // Stored last, so further broadcasts that give the same text are ignored.
            lastDate = date;
        }
    }
}
