package com.lb.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started (not bound) service base: onBind answers null.
 */
public abstract class LifecycleService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
