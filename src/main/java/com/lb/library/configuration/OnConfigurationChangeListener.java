package com.lb.library.configuration;

import android.content.res.Configuration;

/** Told when the view's configuration (orientation, size, night mode...) changes. */
public interface OnConfigurationChangeListener {
    void onConfigurationChanged(Configuration newConfig);
}
