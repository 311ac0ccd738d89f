/*
 * Watches system-dialog close broadcasts and posts a BackgroundPlayEvent on the default EventBus
 * when the reason extra names the home or recent-apps key.
 */
package com.prisario.mediaplayer.model.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import device.BackgroundPlayEvent;

/**
 * Receiver of ACTION_CLOSE_SYSTEM_DIALOGS: the home and recent-apps keys post a BackgroundPlayEvent.
 */
public class HomeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        // Any other reason, or no reason extra, is ignored; putting the constant first keeps a
        // null reason from failing.
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            EventBus.getDefault().post(new BackgroundPlayEvent());
        }
    }
}
