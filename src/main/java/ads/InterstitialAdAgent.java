/*
 * Wraps one Google Mobile Ads interstitial in the BaseAd lifecycle. doLoad stores the loaded ad
 * and reports through the inherited listener, and setAd adopts a preloaded ad instead. doShow
 * attaches a full-screen callback just before showing, so opened, dismissed and failed-to-show
 * events reach the same listener.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adconfig.AppWallStats;

public class InterstitialAdAgent extends BaseAd {
    private InterstitialAd interstitialAd;

    /**
     * 构造函数，子类必须要重写
     *
     * @param context   上下文
     * @param groupName 广告别名
     * @param admobId   广告id
     */
    protected InterstitialAdAgent(Context context, String groupName, String admobId) {
        super(context, groupName, admobId);
    }


    @Override
    protected boolean doShow(Activity context) {
        // A missing ad or activity returns false, so BaseAd.show leaves the state loaded.
        if (interstitialAd == null || context == null) {
            return false;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // A dismissal and a show failure are both reported as a close, which leads BaseAd
                // to release this agent.
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                listener.onAdOpened();
            }
        });
        interstitialAd.show(context);
        return true;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    protected void doLoad(String adUnitId) {
        InterstitialAd.load(getContext(), adUnitId, AppWallStats.getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The ad is stored before success is reported, so a show triggered by a listener
                // finds it.
                InterstitialAdAgent.this.interstitialAd = interstitialAd;
                listener.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError);
            }
        });
    }

    @Override
    protected void doRelease() {
        if (interstitialAd != null) {
            // Detaching the callback stops later SDK events from reaching the listener after
            // release.
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    @Override
    public void setAd(Object ad) {
        // Objects of any other class are ignored.
        if (ad instanceof InterstitialAd) {
            interstitialAd = (InterstitialAd) ad;
            notifyLoaded(true);
        }
    }
}
