package com.prisario.base.activity;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import util.AppContext;

/**
 * Base application: registers itself with AppContext and then runs its startup hook once.
 */
public class BApplication extends MultiDexApplication implements AppContext.StartupListener {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().attachApplication(this);
        startupAfterApplicationInitialized(this);
    }

    @Override
    public void startupAfterApplicationInitialized(Application application) {
    }
}
