/*
 * Listens for the system locale-change broadcast, then resets DateTimeUtils and posts
 * DataEvent.obtain(0) on the default EventBus, the same reaction the clock receiver uses. One
 * lazily built instance is shared. Calling unregister on an activity that never registered it
 * makes unregisterReceiver throw IllegalArgumentException.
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

public class LocaleChangeReceiver extends BroadcastReceiver {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile LocaleChangeReceiver instance;

    public static LocaleChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (LocaleChangeReceiver.class) {
                if (instance == null) {
                    instance = new LocaleChangeReceiver();
                }
            }
        }
        return instance;
    }

    public void register(BaseActivity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        activity.registerReceiver(this, intentFilter);
    }

    public void unregister(BaseActivity activity) {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked again, so any intent with another action that reaches onReceive is
        // ignored.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            DateTimeUtils.reset();
            EventBus.getDefault().post(DataEvent.obtain(0));
        }
    }
}
