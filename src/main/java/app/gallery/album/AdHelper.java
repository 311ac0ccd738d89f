/*
 * Static helpers that send the gallery's ad work through the AdManager singleton and AdDisplay.
 * They cover touch forwarding, a themed ad display, an interstitial request that carries a
 * continuation, and an external-launch flag set from VIEW intents.
 */
package app.gallery.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.prisario.gallery.base.BaseActivity;

import ads.AdManager;

import theme.ThemeManager;

import app.adshow.AdDisplay;

import advert.AdConfigBuilder;

import adrequest.AdRequestBuilder;

public class AdHelper {

    public static void prepareAds(Context context) {
    }

    public static void forwardTouchEvent(
            Activity activity,
            MotionEvent motionEvent
    ) {
        AdManager.getInstance().dispatchTouchEvent(activity, motionEvent);
    }

    public static void showAd(BaseActivity activity) {
        AdDisplay.show(
                activity,
                new AdConfigBuilder()
                        .setStyle(ThemeManager.getInstance().getCurrentTheme().getStyle()),
                false,
                false,
                (adShow, isClick) -> {
                }
        );
    }

    public static void showInterstitialThen(
            Activity activity,
            Runnable next
    ) {
        AdManager.getInstance().show(
                "ADMOB_INTERSTITIAL_FEATURES",
                new AdRequestBuilder(activity, "gallery").setInterval(20).setMaxCount(1).setCallback(next)
        );
    }

    public static void handleViewIntent(Intent intent) {
        // The flag is only ever set to true here, and only for ACTION_VIEW intents. A null intent
        // or any other action leaves it unchanged.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && !AdManager.getInstance().isExternalLaunch()) {
            AdManager.getInstance().setExternalLaunch(true);
        }
    }
}
