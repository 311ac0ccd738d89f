/*
 * FrameLayout that forwards each configuration change to one optional ConfigurationListener after
 * the frame's own handling. It has only the Context constructor, so it can be created in code but
 * not inflated from layout XML.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import ui.ConfigurationListener;

/**
 * A FrameLayout that tells its listener when the configuration changes.
 */
public class ConfigurationFrameLayout extends FrameLayout {
    private ConfigurationListener listener;

    public ConfigurationFrameLayout(Context context) {
        super(context);
    }

    public void setOnConfigurationChangeListener(ConfigurationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onConfigurationChange(newConfig);
        }
    }
}
