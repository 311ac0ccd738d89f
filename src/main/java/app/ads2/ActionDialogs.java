/*
 * Static facade over the ad manager, consent helper and app wall. Callers reach one lazily created
 * singleton that holds an ad config, which defaults to DefaultAdConfig, and a one-shot flag for
 * the launch ad. initAdSdk sets up the app wall and hands AdManager its builder. checkConsent
 * later starts ads when consent returns 0 and the device passes the total-bytes threshold. Intent
 * checks decide whether the launch ad is hidden, and the show methods send requests keyed by type
 * strings to AdManager.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import adconfig.AdConfig;
import adconfig.DefaultAdConfig;

import adkit.AdViewOptions;

import adrequest.AdRequestBuilder;
import adrequest.ExitAdRequest;
import adrequest.MainInterstitialRequest;

import advert.AdConfigBuilder;
import ads.AdManager;

import app.privacy.policy.ConsentResultCallback;
import app.privacy.policy.ConsentHelper;
import app.privacy.policy.ConsentOptions;
import app.wall.AppWallManager;
import app.wall.AppWallSettings;

import nativead.NativeAdDialog;

import util.AppContext;
import util.FileUtils;
import util.Logger;

public class ActionDialogs {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ActionDialogs instance;
    /**
     * Null until setConfig is called or getConfig first runs, and getConfig then fills in a
     * DefaultAdConfig.
     */
    private AdConfig adConfig;
    /**
     * One-shot flag read by showAdIfReady: the launch ad shows only while it is true, and that
     * check clears it. The main interstitial and the exit ad also clear it before they are
     * requested.
     */
    private boolean skipAd = false;

    private ActionDialogs() {
    }

    public static void preloadAds(Context context) {
    }

    /**
     * 初始化广告
     */
    public static void initAds(final Context context) {
        // Delegates with isForeignCountry set to false.
        initAdSdk(context, false);
    }

    /**
     * 初始化广告
     */
    public static void initAdSdk(Context context, boolean isForeignCountry) {
        // init app wall
        AppWallManager.getInstance().init(context,
                new AppWallSettings().setDebug(false));

        // Ads are enabled overall. Type 4 follows the config's nativeAdEnabled, while type 6 and
        // flag 2 are always on, and the delay section gets 5000 ms.
        AdConfigBuilder adManagerBuilder = new AdConfigBuilder()
                .configureAds(config -> config.setEnabled(true)
                        .setTypeEnabled(6, true)
                        .setTypeEnabled(4, getInstance().getConfig().nativeAdEnabled)
                        .setTypeFlag(2, true))
                .configureDelay(delay -> delay.setDelayMillis(5000L));
        // total size in bytes converted to GB
        if (FileUtils.getTotalBytes(context) / 1000.0F / 1000.0F / 1000.0F >= getInstance().getConfig().minMemoryGb) {
            // Reached only when getTotalBytes divided by 1000 three times (decimal GB) is at least
            // minMemoryGb. For example, 3,500,000,000 bytes gives 3.5, which passes a threshold of
            // 3 but not 4; below the threshold these four types are not added.
            adManagerBuilder.configureTypes(types -> types.addType("ADMOB_APP_OPEN")
                    .addType("ADMOB_BANNER")
                    .addType("ADMOB_INTERSTITIAL_FEATURES")
                    .addType("ADMOB_NATIVE"));
        }
        // A null remoteConfig skips this section entirely.
        if (getInstance().getConfig().remoteConfig != null) {
            adManagerBuilder.configureFirebase(remote -> remote.setConfig(getInstance().getConfig().remoteConfig));
        }
        // A zero or negative adInterval leaves the interval section unset.
        if (getInstance().getConfig().adInterval > 0) {
            adManagerBuilder.configureInterval(interval -> interval.setInterval(getInstance().getConfig().adInterval));
        }
        AdManager.getInstance().init(context, adManagerBuilder);
        // Debug mode is switched on only after init, and only when Logger.isDebug is set.
        if (Logger.isDebug) AdManager.getInstance().enableDebug();
    }

    /**
     * Result 0 starts ads, but only if the device passes the same byte threshold used in
     * initAdSdk. Result 1 exits the app through AppContext, and any other result does nothing.
     */
    public static void checkConsent(Activity activity) {
        ConsentHelper.checkConsent(activity, new ConsentOptions()
                .setDebugEnabled(true)
                .setResultCallback(new ConsentResultCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 0) {
                            if (FileUtils.getTotalBytes(activity) / 1000.0F / 1000.0F / 1000.0F >= getInstance().getConfig().minMemoryGb) {
                                AdManager.getInstance().startAds();
                            }
                        } else if (result == 1) {
                            AppContext.getInstance().exit();
                        }
                    }
                }));
    }

    /**
     * 事件分发
     */
    public static void dispatchTouch(Activity activity, MotionEvent event) {
        AdManager.getInstance().dispatchTouchEvent(activity, event);
    }

    public static void preloadAppOpen(Context context) {
    }

    public static void setSkipAd(boolean b) {
        getInstance().skipAd = b;
    }

    public static void showInterstitialMain(Activity activity, Runnable callback) {
        // Clears the launch-ad flag first, so a pending launch ad cannot show after this
        // interstitial.
        setSkipAd(false);
        MainInterstitialRequest builder = new MainInterstitialRequest(activity)
                .setShowLoading(true)
                .setCallback(callback);
        AdManager.getInstance().showAd("ADMOB_INTERSTITIAL_MAIN", builder);
    }

    /**
     * 退出广告
     */
    public static void showExitAd(Activity activity, Runnable callback) {
        // Clears the launch-ad flag for the same reason as showInterstitialMain.
        setSkipAd(false);
        ExitAdRequest builder = new ExitAdRequest(activity)
                .setViewOptions(new AdViewOptions().setStyle(getInstance().getConfig().viewStyle))
                .setCallback(callback);
        boolean nativeAd = getInstance().getConfig().nativeAdEnabled;
        AdManager.getInstance().showAd("ADMOB_INTERSTITIAL_EXIT", builder);
        // After the exit request the launch ad is un-hidden again, undoing any earlier
        // checkHideAdIntent.
        AdManager.getInstance().setEnterAdHidden(false);
    }

    /**
     * 根据规则显示对应广告
     *
     * @param activity 上下文
     * @param callback 回调函数
     */
    public static void showFeatureAd(Activity activity, boolean finish, Runnable callback) {
        // The request is tagged "browser" with first index 0 and interval 5, and these values
        // travel with it to AdManager.
        AdRequestBuilder builder = new AdRequestBuilder(activity, "browser")
                .setFirstIndex(0)
                .setInterval(5)
                .setCallback(callback);
        AdManager.getInstance().showAd("ADMOB_INTERSTITIAL_FEATURES", builder);
    }

    /**
     * 显示启动页 Open 广告
     */
    public static void showAppOpenAd(Activity activity) {
        // Passes no callback, so nothing runs after the launch ad.
        showAdIfReady(activity, null);
    }

    /**
     * 启动页广告展示
     *
     * @param activity 上下文
     * @param callback 回调函数
     */
    public static void showAdIfReady(Activity activity, Runnable callback) {
        ActionDialogs instance = getInstance();
        // Shows the launch ad only when setSkipAd(true) or setShowEnabled(true) came first. The
        // flag is cleared before showing, so a second call does nothing until it is set again.
        // When the flag is false, the callback is not run here.
        if (instance.skipAd) {
            setSkipAd(false);
            AdManager.getInstance().showEnterAd(activity, callback);
        }
    }

    public AdConfig getConfig() {
        // A null config, including one passed to setConfig(null), becomes a fresh DefaultAdConfig
        // on the next read.
        if (adConfig == null) {
            adConfig = new DefaultAdConfig();
        }
        return adConfig;
    }

    public void setConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * 根据广告要求，自动设置网页跳转启动广告
     */
    public static void checkHideAdIntent(Intent intent) {
        // Hides the launch ad when four things hold: the intent is a VIEW, WEB_SEARCH or SEARCH
        // action or carries HideEnterAd true; it was not reopened from recents; and the ad is not
        // hidden already. For example, a VIEW intent from a link hides it, while the same intent
        // reopened from recents leaves the state alone.
        if (intent != null
                && (Intent.ACTION_VIEW.equals(intent.getAction())
                || Intent.ACTION_WEB_SEARCH.equals(intent.getAction())
                || Intent.ACTION_SEARCH.equals(intent.getAction())
                || intent.getBooleanExtra("HideEnterAd", false))
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                && !AdManager.getInstance().isEnterAdHidden()) {
            Logger.log("TraceLog", "隐藏广告");
            AdManager.getInstance().setEnterAdHidden(true);
        } else if (intent == null) {
            if (AdManager.getInstance().isEnterAdHidden()) {
                AdManager.getInstance().setEnterAdHidden(false);
            }
        }
    }

    public static void showNativeAd(Activity activity) {
        // The ad uses the config's view style, and the result callback is empty, so nothing
        // follows the dialog's outcome here.
        NativeAdDialog.show(activity, new AdViewOptions().setStyle(ActionDialogs.getInstance().getConfig().viewStyle), false, false, (isAd, isSuccess) -> {
        });
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static ActionDialogs getInstance() {
        if (instance == null) {
            synchronized (ActionDialogs.class) {
                if (instance == null) {
                    instance = new ActionDialogs();
                }
            }
        }
        return instance;
    }

    // The callers name the calls above in several ways; these hand over to them.

    public static void initialize(Context context) {
        initAds(context);
    }

    public static void preload(Context context) {
        preloadAds(context);
    }

    public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
        dispatchTouch(activity, event);
    }

    public static void handleLaunchIntent(Intent intent) {
        checkHideAdIntent(intent);
    }

    public static void setShowEnabled(boolean enabled) {
        // Maps onto the launch-ad flag, so passing true makes the next showStartPage show the
        // launch ad once.
        setSkipAd(enabled);
    }

    public static void showStartPage(Activity activity) {
        showAppOpenAd(activity);
    }

    /** On leaving the main screen a promoted gift shows first; the exit ad follows once it is dismissed. */
    public static void showExitDialog(Activity activity, Runnable callback) {
        AppWallManager.getInstance().showGiftOrRun(activity, () -> showExitAd(activity, callback));
    }

    public static void showActionDialog(Activity activity) {
        showNativeAd(activity);
    }

    public static void showSupportDialog(Activity activity) {
        showNativeAd(activity);
    }

    /** Nothing stays on screen between ads, so there is nothing to close. */
    public static void dismiss(boolean immediately) {
    }

    /**
     * show, confirm, checkAndRun, performAction, runAction and showAndRun all forward unchanged to
     * showFeatureAd, and showClearDataDialog does the same with finish set to false.
     */
    public static void show(Activity activity, boolean finish, Runnable callback) {
        showFeatureAd(activity, finish, callback);
    }

    public static void confirm(Activity activity, boolean finish, Runnable callback) {
        showFeatureAd(activity, finish, callback);
    }

    public static void checkAndRun(Activity activity, boolean finish, Runnable callback) {
        showFeatureAd(activity, finish, callback);
    }

    public static void performAction(Activity activity, boolean finish, Runnable callback) {
        showFeatureAd(activity, finish, callback);
    }

    public static void runAction(Activity activity, boolean finish, Runnable callback) {
        showFeatureAd(activity, finish, callback);
    }

    public static void showAndRun(Activity activity, boolean finish, Runnable callback) {
        showFeatureAd(activity, finish, callback);
    }

    public static void showClearDataDialog(Activity activity, Runnable callback) {
        showFeatureAd(activity, false, callback);
    }
}
