/*
 * Keeps static state that every ad agent in the process shares. This covers the app-open show
 * rules, the banner mode, a volatile flag for a full-screen ad on screen, and event counters.
 * Counter updates and reads are synchronized on the class, so callers on any thread get consistent
 * counts. ShowConfig and BannerConfig are each a single shared instance whose setters take no
 * lock.
 */
package adconfig;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;

import java.security.MessageDigest;
import java.util.Locale;

import ads.AdShowCondition;

/**
 * Process-wide ad state: the ad request every agent uses, whether a full-screen ad is on screen,
 * the app-open and banner settings, and counters of shows, dismisses, rates and gift loads.
 */
public class AppWallStats {

    /** When app-open ads may show: at least intervalMs between two resumes, plus a condition. */
    public static class ShowConfig {
        /**
         * The default is 30 s: isIntervalPassed(30000) is true, isIntervalPassed(29999) is false.
         */
        private long intervalMs = 30 * 1000L;
        /**
         * By default every activity passes, so only the interval limits app-open ads until
         * setCondition replaces this.
         */
        private AdShowCondition condition = new AdShowCondition() {
            @Override
            public boolean canShow(Activity activity) {
                return true;
            }
        };

        public boolean isIntervalPassed(long interval) {
            return interval >= intervalMs;
        }

        public AdShowCondition getCondition() {
            return condition;
        }

        public void setCondition(AdShowCondition condition) {
            this.condition = condition;
        }

        public void setIntervalMs(long intervalMs) {
            this.intervalMs = intervalMs;
        }
    }

    /** Banner layout: mode 1 fixed standard banner, anything else adaptive. */
    public static class BannerConfig {
        private int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    private static final ShowConfig SHOW_CONFIG = new ShowConfig();
    private static final BannerConfig BANNER_CONFIG = new BannerConfig();
    /**
     * volatile, so a flag written on one thread is seen by readers on other threads without a
     * lock.
     */
    private static volatile boolean fullScreenShowing;
    private static int startCount;
    private static int resumeCount;
    private static int shownCount;
    private static int dismissedCount;
    private static int rateCount;
    private static int netLoadCount;
    private static int lastTrackedShow;

    public static AdRequest getAdRequest() {
        // Builds a new request with no extras on every call; createAdRequest goes through here as
        // well.
        return new AdRequest.Builder().build();
    }

    public static AdRequest createAdRequest() {
        return getAdRequest();
    }

    public static boolean isFullScreenShowing() {
        return fullScreenShowing;
    }

    public static void setFullScreenShowing(boolean showing) {
        fullScreenShowing = showing;
    }

    public static ShowConfig getShowConfig() {
        return SHOW_CONFIG;
    }

    public static BannerConfig getBannerConfig() {
        return BANNER_CONFIG;
    }

    public static synchronized void onAppStarted() {
        startCount++;
    }

    public static synchronized void onAppResumed() {
        resumeCount++;
    }

    public static synchronized void onShown() {
        shownCount++;
    }

    public static synchronized void onDismissed() {
        dismissedCount++;
    }

    public static synchronized void trackShow(int type) {
        lastTrackedShow = type;
    }

    public static synchronized void recordRate() {
        rateCount++;
    }

    public static synchronized void onNetLoadFinished() {
        netLoadCount++;
    }

    public static synchronized int getShownCount() {
        return shownCount;
    }

    public static synchronized int getDismissedCount() {
        return dismissedCount;
    }

    /**
     * Upper-case MD5 of the device's ANDROID_ID, the form the consent SDK takes for test devices.
     */
    public static String getDeviceHashedId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // A null ANDROID_ID is replaced with an empty string, so a hash is still produced
            // instead of a NullPointerException.
            androidId = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two upper-case hex digits, zero padded (0x0A gives "0A"), so
                // the 16-byte digest yields 32 characters; Locale.US keeps the digits ASCII.
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as MD5 or UTF-8 being unavailable, yields an empty string rather
            // than an exception.
            return "";
        }
    }
}
