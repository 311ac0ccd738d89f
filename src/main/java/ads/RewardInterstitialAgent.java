/*
 * Loads and shows a rewarded interstitial ad. It follows the same path as the rewarded agent but
 * uses the RewardedInterstitialAd API and reports type 7. doLoad stores a loaded ad before telling
 * the shared listener and forwards load errors unchanged. doShow needs both a stored ad and an
 * activity, maps showing to onAdOpened and dismissal or a failed show to onAdClosed, and tracks
 * reward progress in rewardState. There is no setAd here, so an ad can arrive only through doLoad.
 * Debug logs use the RewardAdAgent tag.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import util.Logger;
import adconfig.AppWallStats;

public class RewardInterstitialAgent extends AdAgentBase {

    private RewardedInterstitialAd rewardedInterstitialAd;
    // 1 once the ad is shown, 2 once the reward is earned
    private int rewardState = 0;


    protected RewardInterstitialAgent(Context context, String groupName, String admobId) {
        super(context, groupName, admobId);
    }

    @Override
    protected boolean doShow(Activity activity) {
        if (Logger.debug) {
            android.util.Log.e("RewardAdAgent", "showAd:" + "11111");

        }
        // Nothing is installed or shown when the ad is missing or no activity is given; false
        // tells the caller the show did not start.
        if (rewardedInterstitialAd == null || activity == null) {
            return false;
        }
        if (Logger.debug) {
            Log.e("RewardAdAgent", "showAd:" + "2222");
        }

        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A failed show also ends as onAdClosed, so callers see a single closing event for
                // both outcomes.
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // State 1 is set when the ad appears, before onAdOpened; the reward callback
                // raises it to 2 only when the user earns the reward.
                rewardState = 1;

                listener.onAdOpened();
            }

        });
        rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                if (Logger.debug) {
                    Log.e("RewardAdAgent", "onUserEarnedReward:");
                }
                rewardState = 2;

            }

        });
        return true;
    }

    @Override
    public int getType() {
        // Type 7 separates this format from the plain rewarded agent, which reports 5.
        return 7;
    }

    @Override
    protected void doLoad(String unitId) {
        RewardedInterstitialAd.load(getContext(), unitId,
                AppWallStats.createAdRequest(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        super.onAdLoaded(ad);
                        // The ad is assigned before the listener is told, so a show started from
                        // onAdLoaded finds it in place.
                        rewardedInterstitialAd = ad;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        listener.onAdFailedToLoad(adError);
                    }
                });
        if (Logger.debug) {
            Log.v("RewardAdAgent", "loadAdByOrder:" + this);
        }
    }

    @Override
    protected void doRelease() {
        if (rewardedInterstitialAd != null) {
            // The content callback is removed first, so dismissal events from a dropped ad no
            // longer reach the listener.
            rewardedInterstitialAd.setFullScreenContentCallback(null);
            rewardedInterstitialAd = null;
        }

    }
}
