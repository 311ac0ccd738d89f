/*
 * Holds the app wall's single shared state: its settings, the gift data source, and the dispatcher
 * that passes data and lifecycle events to registered listeners. init copies the settings and
 * wires up the data source and the install listener once. Query methods then ask the data source
 * for a gift and either open it, show it in a dialog, or fall back to the caller's action. Opening
 * a gift raises and saves its open count, preloads the next poster, reports analytics, and tries
 * the app and then its link, before telling data listeners that the list changed.
 */
package app.wall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.game.GameListActivity;

import app.concurrent.ThreadPools;
import app.gift.GiftEventDispatcher;
import app.prinolia.AppInstalledListener;
import app.prinolia.AppWallAnalytics;
import app.prinolia.GiftDataSource;
import app.wall2.GiftDisplayDialog;

import util.ActionHelper;
import util.AppContext;
import core.BaseAsyncPresenter;

import data.GiftDatabase;
import security.GiftTable;

import appwall.util.DebugFlags;

import query.GiftQuery;

import res.AppWallStrings;

public class AppWallManager {
    /**
     * This is volatile so the double-checked lock in getInstance hands a fully built manager to
     * other threads.
     */
    private static volatile AppWallManager instance;
    private final AppWallSettings settings = new AppWallSettings();
    private final BaseAsyncPresenter<Object> giftQueue = new BaseAsyncPresenter<>();
    private final GiftEventDispatcher listeners = new GiftEventDispatcher();
    /**
     * The data source is built on the same dispatcher that the add and remove methods use, so its
     * events reach those listeners.
     */
    private final GiftDataSource giftController = new GiftDataSource(this.listeners);
    private boolean initialized;

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager();
                }
            }
        }
        return instance;
    }

    public void addDataListener(GiftDataSource.DataChangeListener dataChangeListener) {
        this.listeners.addDataListener(dataChangeListener);
    }

    public void addStateListener(GiftDataSource.GiftStateListener giftStateListener) {
        this.listeners.addLifecycleListener(giftStateListener);
    }

    // The names the gallery's AppWallView uses.
    public void addListener(GiftDataSource.DataChangeListener dataChangeListener) {
        addDataListener(dataChangeListener);
    }

    public void removeListener(GiftDataSource.DataChangeListener dataChangeListener) {
        removeDataListener(dataChangeListener);
    }

    public int getCount() {
        return getGiftCount();
    }

    public boolean hasGift() {
        // Returns false while the wall is disabled in settings, without querying the data source.
        return settings.isEnabled() && giftController.queryGifts(new GiftQuery(false)) != null;
    }

    public void showGift(final GiftEntity giftEntity) {
        // The count is raised on the entity at once and written to the database on the IO
        // executor, so the caller's object shows the new count before the write finishes.
        giftEntity.setOpenCount(giftEntity.getOpenCount() + 1);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GiftDatabase.getInstance().update(giftEntity, new GiftTable());
            }
        });
        this.giftController.preloadNextGiftPoster(giftEntity, false);
        Application application = AppContext.getInstance().getApplication();// Get the Application
        if (application != null) {
            // Report to analytics
            AppWallAnalytics.logEvent(application, giftEntity.getTitle(), giftEntity.getSource());
            // A gift that is not installed opens its store link.
            if (!ActionHelper.openApp(application, giftEntity.getPackageName())
                    && (giftEntity.getLink() == null || !ActionHelper.openUrl(application, giftEntity.getLink()))) {
                Toast.makeText(application, AppWallStrings.openFailed, Toast.LENGTH_SHORT).show();
            }
        }
        // This runs whether or not an app or link opened, and also when no Application is stored.
        this.listeners.notifyDataChanged();
    }

    public GiftDataSource getGiftController() {
        return giftController;
    }

    public GiftDataSource getGiftSource() {
        return giftController;
    }

    public GiftDataSource getGiftDataSource() {
        return giftController;
    }

    public int getGiftCount() {
        return this.giftController.getGiftCount();
    }

    public AppWallSettings getSettings() {
        return this.settings;
    }

    public void init(Context context, AppWallSettings appWallSettings) {
        // Only the first call applies; later calls keep the earlier settings and listeners and
        // only log when debug is on.
        if (!this.initialized) {
            this.initialized = true;
            Context applicationContext = context.getApplicationContext();// Get ApplicationContext
            if (applicationContext instanceof Application) {// Store the application
                AppContext.getInstance().setApplication((Application) applicationContext);
            }
            // Copy configuration
            if (appWallSettings != null) {
                // A null argument keeps the defaults, with the wall enabled and debug off.
                this.settings.copyFrom(appWallSettings);
            }
            // This is set after the copy, so debug output follows the settings that were passed
            // in.
            DebugFlags.setDebug(this.settings.isDebug());// Set debug mode
            // Initialize setting status
            this.giftController.setEnabled(this.settings.isEnabled());
            // Register the app wall listener
            AppContext.getInstance().addObserver(AppInstalledListener.instance);
            // The same listener instance is registered with AppContext as both an observer and a
            // callback.
            AppContext.getInstance().addCallback(AppInstalledListener.instance);
        }
        if (DebugFlags.isDebug()) {
            Log.e("AppWallManager", "init");
        }
    }

    public boolean isNetTaskRunning() {
        return this.giftController.isNetTaskRunning();
    }

    public void removeDataListener(GiftDataSource.DataChangeListener dataChangeListener) {
        this.listeners.removeDataListener(dataChangeListener);
    }

    public void removeStateListener(GiftDataSource.GiftStateListener giftStateListener) {
        this.listeners.removeLifecycleListener(giftStateListener);
    }

    // Display gift when conditions are met, otherwise execute specified action
    public boolean showGiftOrRun(Activity activity, final Runnable runnable) {
        GiftEntity gift = this.giftController.queryGifts(new GiftQuery(true));
        if (gift != null) {
            this.giftController.preloadNextGiftPoster(gift, true);
            // The runnable goes to the dialog instead of running here, so the method returns true
            // without calling it.
            GiftDisplayDialog.showGift(activity, gift, runnable);
            return true;
        } else if (runnable != null) {
            // With no gift, the action runs at once on the calling thread and the method still
            // returns false.
            runnable.run();
            return false;
        } else {
            return false;
        }
    }

    /** The current gifts as one category (the entries themselves, so marks stick). */
    public com.prisario.appwall.model.GiftCategory getCategory() {
        // The identity query returns the data source's own list, so the category holds the same
        // GiftEntity objects.
        return new com.prisario.appwall.model.GiftCategory(giftController.queryGifts(new app.giftquery.GiftQuery<java.util.List<GiftEntity>>() {
            @Override
            public java.util.List<GiftEntity> apply(java.util.List<GiftEntity> gifts) {
                return gifts;
            }
        }));
    }

    public void openGift(GiftEntity gift) {
        showGift(gift);
    }

    /** The app wall entry (browser home tile, gallery settings): the gift list screen. */
    public void open(Context context) {
        openGiftActivity(context);
    }

    public void openAppWall(Context context) {
        openGiftActivity(context);
    }

    public void openGiftActivity(Context context) {
        GameListActivity.start(context);
    }
}
