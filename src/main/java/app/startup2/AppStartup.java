/*
 * Runs the app's one-time setup once the Application exists, acting as a startup listener of
 * AppContext. The steps run in a fixed order. It first stops the process if the Application or its
 * resources are missing. It then turns logging off and starts monitoring, bootstrapping and the
 * shared AppContext, followed by the UI startup task, theme and config setup, the shared HTTP
 * client and the app-open preload, and last the locale provider and download notifications. Later
 * callbacks, such as the download intent factory, read the Application back from AppContext when
 * they run.
 */
package app.startup2;

import android.app.Application;
import android.app.PendingIntent;
import android.os.Process;

import app.download2.DownloadManager;

import app.browser.util.AppPreferences;
import app.browser.util.BrowserTheme;
import app.browser.util.DownloadIntentHelper;

import app.config.AppConfig;

import app.ads2.ActionDialogs;

import boot.Bootstrap;

import com.lb.library.AndroidUtil;

import util.AppContext;
import base.AppMonitor;
import util.Logger;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import locale.LocaleUtils;

import net.AppContextHolder;

import adconfig.DefaultAdConfig;
import app.config.DefaultAppConfig;
import setup.StyleLoader;

import theme.ThemeManager;

import ui.AppStartupTask;
import com.prisario.browser.R;

public class AppStartup implements AppContext.StartupListener {
    @Override
    public void startupAfterApplicationInitialized(Application application) {
        checkApplication(application);
        Logger.enabled = false;
        AppMonitor.getInstance().init(application);
        Bootstrap.init();
        // The Application is stored before the later steps because the download intent factory
        // below looks it up from AppContext each time it builds an intent.
        AppContext.getInstance().setApplication(application);
        AndroidUtil.initSafely(application, 1936528419);
        new AppStartupTask().startupAfterApplicationInitialized(application);
        initServices();
        initNetwork(application);
        ActionDialogs.preloadAppOpen(application);
        LocaleUtils.setProvider(new LocaleUtils.LocaleProvider() {
            public boolean isSwitchEnglish() {
                // This is read on every call, so a changed preference takes effect without
                // registering the provider again.
                return AppPreferences.getInstance().isSwitchEnglish();
            }
        });
        initPush();
    }
    private void checkApplication(Application application) {
        // Kills the process when either value is null, before any later step touches them.
        if (application == null || application.getResources() == null) {
            Process.killProcess(Process.myPid());
        }
    }
    private void initServices() {
        ThemeManager.defaultColor = BrowserTheme.getDefaultColor();
        ThemeManager.getInstance().loadStyle(new StyleLoader());
        BrowserTheme.init();
        AppConfig.getInstance().setConfig(new DefaultAppConfig());
        ActionDialogs.getInstance().setConfig(new DefaultAdConfig());
    }
    private void initPush() {
        DownloadManager.getInstance().setNotificationMode(R.drawable.drawable7f08036e);
        DownloadManager.getInstance().setIntentFactory(new DownloadManager.DownloadIntentFactory() {
            @Override
            public PendingIntent getResumeIntent(String conversationId) {
                return DownloadIntentHelper.createRestoreDownloadIntent(AppContext.getInstance().getApplication(), conversationId);
            }

            @Override
            public PendingIntent getPauseIntent(String conversationId) {
                return DownloadIntentHelper.createPauseDownloadIntent(AppContext.getInstance().getApplication(), conversationId);
            }

            @Override
            public PendingIntent getOpenIntent(String conversationId) {
                return DownloadIntentHelper.createOpenDownloadIntent(AppContext.getInstance().getApplication(), conversationId);
            }
        });
    }
    private void initNetwork(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect and read each wait at most 20 seconds, and the built client is shared through
        // AppContextHolder with a pool size of 2.
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);// Connection timeout
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);// Read timeout
        AppContextHolder.getInstance().setApplication(application).setClient(builder.build()).setPoolSize(2);
    }
}
