/*
 * Sets up process-wide state when the application starts. onCreate first ends the process if
 * resources are unavailable. It then attaches the application to the shared AppContext, installs
 * configuration objects into the theme, config, ad-dialog and photo-editor singletons, and builds
 * one shared HTTP client. Last, it registers a locale provider and a download-notification intent
 * factory, both callbacks that read shared state only when they are invoked.
 * onConfigurationChanged applies the locale to each new configuration and recreates the app
 * shortcuts.
 */
package com.prisario.browser.activity;

import android.app.PendingIntent;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import app.ads2.ActionDialogs;

import util.AppContext;
import base.AppMonitor;
import util.Logger;

import com.lb.library.AndroidUtil;

import app.config.AppConfig;
import app.bridge.PhotoEditorLauncher;
import app.config.EditorConfig;

import app.download2.DownloadManager;

import okhttp3.OkHttpClient;

import locale.LocaleResolver;
import locale.LocaleUtils;

import net.AppContextHolder;

import adconfig.DefaultAdConfig;
import app.config.DefaultAppConfig;
import setup.StyleLoader;

import theme.ThemeManager;

import app.browser.util.AppPreferences;
import app.browser.util.DownloadIntentHelper;
import app.browser.util.ShortcutHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.prisario.browser.R;

public class App extends MultiDexApplication {

    /**
     * 检查资源完整性，如果 Resources 为 null 则强制退出。
     */
    private void exitIfResourcesLost() {
        // Every later step reads resources, so a null Resources object ends the process at once
        // instead of letting those steps run.
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 注册各模块所需的配置组件。
     */
    private void registerComponents() {
        // Each call hands a concrete configuration object to a shared singleton; onCreate runs
        // this after attachApplication, so the application is already stored in AppContext by
        // then.
        ThemeManager.getInstance().loadStyle(new StyleLoader());
        AppConfig.getInstance().setConfig(new DefaultAppConfig());
        ActionDialogs.getInstance().setConfig(new DefaultAdConfig());
        PhotoEditorLauncher.init(this, new EditorConfig());
    }

    /**
     * 设置下载通知图标，并注册下载通知的 PendingIntent 处理器。
     * 将下载相关的通知交互绑定到 DownloadIntentHelper。
     */
    private void initPendingIntentHandler() {
        // The notification icon is set before the intent factory. Each of the factory's three
        // callbacks takes the context from AppContext when it is called, rather than capturing
        // this Application, and passes the task id through unchanged.
        DownloadManager.getInstance().setNotificationMode(R.drawable.drawable7f08036e);
        DownloadManager.getInstance().setIntentFactory(new DownloadManager.DownloadIntentFactory() {
            @Override
            public PendingIntent getResumeIntent(String taskId) {
                return DownloadIntentHelper.createRestoreDownloadIntent(AppContext.getInstance().getContext(), taskId);
            }

            @Override
            public PendingIntent getPauseIntent(String taskId) {
                return DownloadIntentHelper.createPauseDownloadIntent(AppContext.getInstance().getContext(), taskId);
            }

            @Override
            public PendingIntent getOpenIntent(String taskId) {
                return DownloadIntentHelper.createOpenDownloadIntent(AppContext.getInstance().getContext(), taskId);
            }
        });
    }

    /**
     * 配置全局网络请求基础设施。
     * 统一设置连接与读取超时以及重试次数。
     */
    private void configureNetwork() {
        // Connect and read timeouts are both 20 000 ms. The built client and the retry count of 2
        // are stored in AppContextHolder together with this Application, so code that takes its
        // client from there shares these settings.
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS);
        AppContextHolder.getInstance()
                .setApplication(this)
                .setHttpClient(httpBuilder.build())
                .setRetryCount(2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is applied to the incoming configuration before super dispatches it, and
        // shortcuts are recreated on every configuration change, not only on locale changes.
        LocaleUtils.applyConfiguration(this, newConfig);
        ShortcutHelper.createAppShortcuts(getApplicationContext());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        exitIfResourcesLost();
        // Logging is switched off before any component is initialised, so all the setup calls that
        // follow run with Logger disabled.
        Logger.enabled = false;
        // The download intent callbacks later read the context back through
        // AppContext.getInstance().getContext(), so the application is attached here, well before
        // they are registered.
        AppContext.getInstance().attachApplication(this);
        registerComponents();
        AppMonitor.getInstance().init(this);
        AndroidUtil.initSafely(this, 1936528419);
        configureNetwork();

        ActionDialogs.preloadAppOpen(this);
        // The provider is queried on demand: getLocale resolves against this Application on each
        // call and isSwitchEnglish reads the current preference, so later preference changes are
        // seen without registering again.
        LocaleUtils.setLocaleProvider(new LocaleUtils.LocaleProvider() {
            @Override
            public Locale getLocale() {
                return LocaleResolver.resolveLocale(App.this);
            }

            @Override
            public boolean isSwitchEnglish() {
                return AppPreferences.getInstance().isSwitchEnglish();
            }
        });
        initPendingIntentHandler();
    }
}
