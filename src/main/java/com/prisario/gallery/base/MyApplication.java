/*
 * Keeps the app in step with system configuration changes. On each change it resets DateTimeUtils,
 * switches the current palette to its night or day variant when theme mode is 0, and applies the
 * locale, all before the base class runs. After start-up it hands off to AppStartupTask.
 */
package com.prisario.gallery.base;

import android.app.Application;
import android.content.res.Configuration;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.DateTimeUtils;
import ui.AppStartupTask;
import locale.LocaleUtils;
import theme.ThemeManager;
import palette.ThemePalette;

import com.prisario.base.activity.BApplication;

public class MyApplication extends BApplication {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DateTimeUtils.reset();
        if (AppPreferences.getInstance().getThemeMode() == 0) {
            // The night bit is masked out of uiMode, so the other uiMode bits do not affect the
            // result.
            boolean isNightMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            ThemePalette oldTheme = (ThemePalette) ThemeManager.getInstance().getTheme();
            ThemePalette newTheme = isNightMode ? oldTheme.getNightTheme() : oldTheme.getDayTheme();
            ThemeManager.getInstance().setTheme(newTheme);
        }
        // The locale is applied before super, so the base class sees the updated locale.
        LocaleUtils.apply(MyApplication.this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void startupAfterApplicationInitialized(Application application) {
        super.startupAfterApplicationInitialized(application);
        new AppStartupTask().startupAfterApplicationInitialized(application);
    }
}
