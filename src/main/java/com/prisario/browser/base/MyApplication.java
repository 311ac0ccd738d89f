/*
 * Application subclass that ties app-wide services to the process lifecycle. One static helper
 * puts the settings and the shared context back into a reset state and stops any running download
 * service. The other empties the cache directory and the web storage. Configuration changes go to
 * the locale, shortcut and theme helpers before the base class handles them. Startup work goes to
 * StartupHelper once the base class has finished its own.
 */
package com.prisario.browser.base;

import android.app.Application;
import android.content.res.Configuration;

import com.android.webviewlib.service.DownloadService;
import com.prisario.base.activity.BApplication;

import util.AppContext;

import app.config.AppConfig;

import locale.LocaleUtils;

import startup.StartupHelper;

import theme.ThemeManager;

import app.browser.util.ShortcutHelper;

public class MyApplication extends BApplication {

    /**
     * 重置app状态
     */
    public static void resetAppState() {
        AppConfig.getInstance().getSettings().showAds = false;
        AppConfig.getInstance().getSettings().enableSync = false;
        AppConfig.getInstance().getSettings().lastVersion = -1;
        AppContext.getInstance().resetState();
        // Stopping the service needs an Application, so the service keeps running if the shared
        // context does not hold one yet.
        if (DownloadService.isRunning()) {
            Application application = AppContext.getInstance().getApplication();
            if (application != null) {
                DownloadService.stop(application, null, null);
            }
        }
    }

    /** Clears the cached web data: the application's cache folder and the web storage. */
    public static void clearCache() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            // listFiles returns null when the directory cannot be read; each entry inside is
            // passed to FileUtils.delete, but the cache directory itself is not.
            java.io.File[] files = application.getCacheDir().listFiles();
            if (files != null) {
                for (java.io.File file : files) {
                    util.FileUtils.delete(file);
                }
            }
        }
        // This runs even when no Application is available, so web storage is cleared in every
        // case.
        android.webkit.WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleUtils.updateConfiguration(this, newConfig);
        ShortcutHelper.createAppShortcuts(getApplicationContext());
        // The mask keeps only the night bits of uiMode, for example UI_MODE_NIGHT_YES, and drops
        // the device-type bits.
        ThemeManager.getInstance().notifyStyleChanged(this, newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void startupAfterApplicationInitialized(Application application) {
        super.startupAfterApplicationInitialized(application);
        new StartupHelper().startupAfterApplicationInitialized(application);
    }

}
