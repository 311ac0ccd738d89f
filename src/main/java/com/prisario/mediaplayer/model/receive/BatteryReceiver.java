/*
 * Reduces each battery broadcast to a percentage and a charging flag, and posts the two together
 * on the default EventBus as one IntBoolHolder.
 */
package com.prisario.mediaplayer.model.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.greenrobot.eventbus.EventBus;

import app.state2.IntBoolHolder;

/**
 * Receiver of ACTION_BATTERY_CHANGED: posts the level in percent and whether the device charges.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full status counts as charging, as well as the charging status itself.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Scales the level to 0–100: level 45 of scale 50 gives 90. A scale of zero or less passes
        // the raw level through unchanged.
        int percent = scale > 0 ? level * 100 / scale : level;
        EventBus.getDefault().post(IntBoolHolder.create(percent, charging));
    }
}
