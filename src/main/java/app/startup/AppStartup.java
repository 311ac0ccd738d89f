/*
 * Runs app-wide setup once the Application is initialised, and offers a teardown for playback
 * services. Startup runs preloading first, then fixes the debug flag, installs panel styles on the
 * event bus, initialises services, and plugs in a locale provider that reads settings on each
 * query. Teardown flushes the app context before releasing the player and cancelling the two
 * timers.
 */
package app.startup;

import android.app.Application;

import app.preload.Preloader;

import app.player.PlaybackRouter;

import app.playback.PlayStopTimer;
import app.playback.SleepTimer;

import java.util.Locale;

import app.music.util.SettingsManager;
import app.music.util.AccreditPanelStyle;
import app.music.util.ScopeAccreditPanelStyle;

import util.AppContext;
import util.Logger;
import app.core.ServiceInitializer;

import app.events.EventBus;

import locale.LocaleUtils;
import app.locale.LocaleHelper;

public class AppStartup implements AppContext.AppInitListener {

    public void stopServices() {
        AppContext.getInstance().flush();
        PlaybackRouter.getInstance().release();
        PlayStopTimer.getInstance().cancel();
        SleepTimer.getInstance().cancel();
    }

    @Override
    public void startupAfterApplicationInitialized(Application application) {
        Preloader.run();
        // Logger.debug is set false just above, so on this path the branch below always
        // initialises services.
        Logger.debug = false;
        AppContext.getInstance().setDebugMode(Logger.debug);
        EventBus.getInstance().setScopeAccreditPanelStyle(new ScopeAccreditPanelStyle());
        EventBus.getInstance().setAccreditPanelStyle(new AccreditPanelStyle());
        if (!Logger.debug) {
            ServiceInitializer.getInstance().init(application);
        }

        LocaleUtils.setLocaleProvider(new LocaleUtils.LocaleProvider() {
            @Override
            public Locale getLocale() {
                // Passes the provider itself to the resolver. The locale is worked out on each
                // call, not cached here.
                return LocaleHelper.resolve(this);
            }

            @Override
            public boolean isAutoLanguage() {
                // Reads the setting on each call, so a change in settings takes effect without
                // reinstalling the provider.
                return SettingsManager.getInstance().isAutoLanguage();
            }
        });
    }
}
