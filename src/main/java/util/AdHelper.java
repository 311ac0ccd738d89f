/*
 * Holds small entry points around the shared AdManager singleton: marking that the app was opened
 * by another app's intent, a static on/off flag, and requesting an interstitial ad.
 */
package util;

import android.app.Activity;
import android.content.Intent;

import ads.AdManager;
import adrequest.AdRequestBuilder;

public class AdHelper {
    private static boolean adsEnabled = false;

    public static void markExternalLaunch(Intent intent) {
        // Only the view, send and music-player actions count as an external launch. A null intent
        // or any other action leaves the flag untouched.
        if (intent == null || (!(Intent.ACTION_VIEW.equals(intent.getAction()) ||
                "android.intent.action.MUSIC_PLAYER".equals(intent.getAction()) ||
                Intent.ACTION_SEND.equals(intent.getAction())))) {
            return;
        }
        if (!AdManager.getInstance().isOpenedExternally()) {
            AdManager.getInstance().setOpenedExternally(true);
        }
    }

    public static void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public static void showInterstitialAd(Activity activity, boolean allowReload, Runnable runnable) {
        // The request passes an interval of 20 and a maximum show count of 1, and hands runnable
        // over as the callback.
        AdManager.getInstance().showAd(
                "ADMOB_INTERSTITIAL_FEATURES",
                new AdRequestBuilder(activity, "video", "main")
                        .setShowInterval(20)
                        .setMaxShowCount(1)
                        .setCallback(runnable));
    }
}
