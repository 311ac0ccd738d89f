package app.config;

import android.os.Environment;

/**
 * App-wide settings kept as public mutable fields. Each default here applies unless a subclass
 * changes it.
 */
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
     * Holds the platform's standard Downloads directory name, not an absolute path.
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

}
