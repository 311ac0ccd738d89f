/*
 * Plain holder of public mutable settings with their starting values. It has no methods, so
 * callers read and change the fields directly on the object AppConfig hands out. Being abstract,
 * it is used through DefaultAppConfig, which leaves every value here unchanged.
 */
package app.config;

import android.os.Environment;

public abstract class AppConfig2 {

    public boolean debugMode = false;

    public int versionCode = 0;

    public int sizeThreshold = 100;

    public int densityDpi = 160;

    public boolean enableFeature = true;

    public int launchCount = 0;

    public boolean showSplash = true;

    public boolean forceUpdate = false;

    public boolean enableNotify = true;

    public boolean enableCache = true;

    public boolean enableLog = false;

    /**
     * Holds the platform's name for the public downloads directory, not a full path.
     */
    public String downloadDirectory = Environment.DIRECTORY_DOWNLOADS;

    public boolean autoClean = true;

    public boolean autoScan = true;

    public boolean showTips = false;

    public boolean allowRoot = false;

    public int retryCount = 0;

    public boolean enableCrash = false;

    public int maxThreads = 0;

    public boolean enableSync = false;

    public boolean showAds = true;

    public int lastVersion = 0;

    public boolean enableBackup = false;

    public boolean enableShare = false;

    public boolean showRating = true;

    public boolean enableSearch = true;

    public boolean enableAnalytics = false;

    public boolean enablePreview = false;

    public int timeoutSeconds = -1;

    public int logLevel = 2;

    public boolean enableTheme = false;

    public boolean enableTracking = false;

    public boolean enableExperiment = false;

    // Browser defaults, read where a saved setting is missing.

    public int defaultSearchEngine = 4;

    /**
     * defaultSearchEngine, defaultEngineIndex and searchEngine all start at 4, so any of them read
     * alone gives the same engine until one is changed.
     */
    public int defaultEngineIndex = 4;

    public int searchEngine = 4;

    /**
     * defaultTextSize and textSize both start at 100, and maxTextSize, at 200, is twice that.
     */
    public int defaultTextSize = 100;

    public int textSize = 100;

    public int maxTextSize = 200;

    public int webViewAgent = 0;

    public int loadImageMode = 0;

    public boolean jsEnabled = true;

    public boolean forceJavaScript = false;

    public boolean cookiesEnable = true;

    public boolean savePassword = true;

    public boolean supportZoom = true;

    public boolean webFlash = false;

    public boolean windowEnabled = false;

    public boolean flipTop = true;

    public boolean adBlockDefault = false;

    public boolean adBlockEnabled = false;

    public boolean linkScriptEnabled = true;

    /**
     * All the quick-flip flags here start false, and the three index fields below start at 0.
     */
    public boolean quickFlipEnabled = false;

    public boolean quickPageFlipEnable = false;

    public boolean quickPageFlipEnabled = false;

    public boolean defaultQuickPageFlipEnabled = false;

    public int quickFlipIndex = 0;

    public int quickPageFlipIndex = 0;

    public int defaultQuickPageFlipIndex = 0;

    public boolean restoreTraceWeb = true;

    public boolean sideSlipBackForward = false;

    public boolean fullScreen = false;

    public boolean lightStatusBar = true;

    public boolean showToolbar = true;

    public boolean notificationEnabled = false;

    public boolean useHiddenOfflineDir = false;

    /** Brightness 0-100 last set by swiping over full-screen video. */
    public int savedBrightness = 50;
}
