/*
 * Loads and shows a rewarded full-screen ad. doLoad calls RewardedAd.load; on success it stores
 * the ad before telling the shared listener, and it passes failures on unchanged. setAd can inject
 * an ad that is already loaded. doShow needs both a stored ad and an activity. It installs
 * callbacks that turn showing into onAdOpened, and dismissal or a failed show into onAdClosed,
 * then shows the ad with a reward callback. doRelease detaches the content callback and drops the
 * ad.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import util.Logger;
import adconfig.AppWallStats;

public class RewardAdAgent extends AdAgentBase {
    private RewardedAd rewardedAd;
    // 1 once the ad is shown, 2 once the reward is earned
    private int rewardState = 0;


    protected RewardAdAgent(Context context, String groupName, String admobId) {
        super(context, groupName, admobId);
    }

    @Override
    protected boolean doShow(Activity activity) {
        if (Logger.debug) {
            android.util.Log.e("RewardAdAgent", "showAd:" + "11111");

        }
        // Returns false before any callback is installed when no ad is loaded or no activity is
        // given.
        if (rewardedAd == null || activity == null) {
            return false;
        }
        if (Logger.debug) {
            Log.e("RewardAdAgent", "showAd:" + "2222");
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A failed show is reported as closed as well, so the listener gets the same end
                // event whether the ad was dismissed or never appeared.
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Marks the ad as shown (state 1) before the listener hears of it; the reward
                // callback raises it to 2 only if the user earns the reward.
                rewardState = 1;

                listener.onAdOpened();
            }

        });
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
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
        // Type 5 identifies the rewarded format, as 3 does rectangles and 7 rewarded
        // interstitials.
        return 5;
    }

    @Override
    protected void doLoad(String unitId) {
        RewardedAd.load(getContext(), unitId,
                AppWallStats.createAdRequest(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        // The ad is stored before the listener is told, so a show triggered from
                        // the listener already finds it.
                        rewardedAd = ad;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        listener.onAdFailedToLoad(adError);
                    }
                });
    }

    @Override
    protected void doRelease() {
        if (rewardedAd != null) {
            // The content callback is detached before the reference is dropped, so later
            // full-screen events from this ad no longer reach the listener.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }

    }

    @Override
    public void setAd(Object ad) {
        // Anything other than a RewardedAd, including null, is ignored and leaves the current ad
        // and load state unchanged.
        if (ad instanceof RewardedAd) {
            rewardedAd = (RewardedAd) ad;
            notifyLoaded(true);
        }
    }
}
