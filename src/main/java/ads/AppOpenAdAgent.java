/*
 * Wraps one Google Mobile Ads app-open ad in the BaseAd lifecycle. doLoad requests it with a
 * shared load callback, which stores the ad and reports through the inherited listener. setAd can
 * supply an already loaded ad instead. doShow installs a full-screen callback that forwards
 * opened, dismissed and failed-to-show events to that same listener, and it keeps the shared
 * full-screen flag in AppWallStats set while the ad is on screen.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import util.Logger;
import adconfig.AppWallStats;

public class AppOpenAdAgent extends BaseAd {
    private AppOpenAd appOpenAd;
    private final AppOpenLoadCallback loadCallback = new AppOpenLoadCallback();

    protected AppOpenAdAgent(Context context, String groupName, String admobId) {
        super(context, groupName, admobId);
    }

    private class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

        @Override
        public void onAdLoaded(AppOpenAd ad) {
            // Called when an app open ad has loaded.
            appOpenAd = ad;
            listener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Called when an app open ad has failed to load.
            listener.onAdFailedToLoad(loadAdError);
        }
    }


    @Override
    protected boolean doShow(Activity context) {
        // Returning false makes BaseAd.show skip notifyUsed, so the state stays loaded.
        if (appOpenAd == null || context == null) {
            return false;
        }
        // The flag is raised before show so that resume handling skips another app-open ad while
        // this one is up.
        AppWallStats.setFullScreenShowing(true);
        appOpenAd.setFullScreenContentCallback(new AppOpenFullScreenCallback());
        AppWallStats.setFullScreenShowing(true);
        appOpenAd.show(context);
        return true;
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    protected void doLoad(String id) {
        AppOpenAd.load(getContext(), id, AppWallStats.getAdRequest(), loadCallback);
    }

    @Override
    protected void doRelease() {
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    private class AppOpenFullScreenCallback extends FullScreenContentCallback {

        @Override
        public void onAdDismissedFullScreenContent() {
            // A dismissal and a show failure both clear the flag and report a close, which BaseAd
            // turns into notifyClosed and, by default, release.
            AppWallStats.setFullScreenShowing(false);
            listener.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            if (Logger.enabled) {
                Log.e("AdvManager", "AppOpenAd onAdFailedToShowFullScreenContent :" + adError);
            }
            AppWallStats.setFullScreenShowing(false);
            listener.onAdClosed();
        }


        @Override
        public void onAdShowedFullScreenContent() {
            AppWallStats.setFullScreenShowing(true);
            listener.onAdOpened();
        }
    }

    @Override
    public void setAd(Object ad) {
        // An object of any other class is ignored, and the agent keeps its current state.
        if (ad instanceof AppOpenAd) {
            appOpenAd = (AppOpenAd) ad;
            notifyLoaded(true);
        }
    }

    /**
     * True only when the decor view's window visibility is VISIBLE.
     */
    public static boolean isWindowVisible(Activity activity) {
        return activity.getWindow().getDecorView().getWindowVisibility() == View.VISIBLE;
    }
}
