/*
 * Loads Google interstitial, rewarded and app-open ads through the SDK's preload API rather than
 * one request per ad. preloadGroups rebuilds the shared list of preload configurations and starts
 * preloading, preloadSingle restarts the same list, and both share lastPreloadTime as a 30-second
 * throttle. loadAd resolves a group by name, polls a buffered ad, wraps it in an AdResult and asks
 * for a refill when that ad emptied the buffer. Ads that become ready while a request is waiting
 * reach listeners through PreloadListener, which calls back into pollLoadedAd.
 */
package app.ads;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import adconfig.AdConfig;
import result.AdResult;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Google广告加载处理
 **/
public class AdmobAdLoader extends AdvManagerBase {
    /**
     * Elapsed-realtime milliseconds of the last startPreload attempt; it starts at 0, so the first
     * call passes the throttle once the clock is past 30 s.
     */
    private long lastPreloadTime;
    /**
     * Filled only by preloadGroups and reused as is by preloadSingle, so preloadSingle does
     * nothing until preloadGroups has added at least one group.
     */
    private final List<PreloadConfiguration> preloadConfigs = new ArrayList<>();
    /**
     * One callback instance is passed to every startPreload call, and it holds a reference back to
     * this loader.
     */
    private final PreloadCallback preloadCallback = new PreloadListener(this);

    /**
     * 取出已加载的Google广告
     **/
    final Object pollLoadedAd(AdmobIdGroup admobIdGroup) {
        // Type 2 is served through InterstitialAd, 5 through RewardedAd and 6 through AppOpenAd,
        // keyed by the group's ad unit id.
        if (admobIdGroup.getType() == 2) {
            if (InterstitialAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return InterstitialAd.pollAd(getContext(), admobIdGroup.getId());
            }
        } else if (admobIdGroup.getType() == 5) {
            if (RewardedAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return RewardedAd.pollAd(getContext(), admobIdGroup.getId());
            }
        } else if (admobIdGroup.getType() == 6) {
            if (AppOpenAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return AppOpenAd.pollAd(getContext(), admobIdGroup.getId());
            }
        }
        // Any other type, or a format with nothing buffered, yields null.
        return null;
    }

    @Override
    public boolean isAdLoaded(AdmobIdGroup admobIdGroup) {
        // Uses the same type mapping as pollLoadedAd but only checks the buffer without removing
        // an ad.
        if (admobIdGroup.getType() == 2) {
            return InterstitialAd.isAdAvailable(getContext(), admobIdGroup.getId());
        } else if (admobIdGroup.getType() == 5) {
            return RewardedAd.isAdAvailable(getContext(), admobIdGroup.getId());
        } else if (admobIdGroup.getType() == 6) {
            return AppOpenAd.isAdAvailable(getContext(), admobIdGroup.getId());
        }
        return false;
    }

    @Override
    public void preloadSingle(String groupName) {
        // groupName is used only in the log line; the whole stored configuration list is
        // restarted, not just this group.
        if (!this.preloadConfigs.isEmpty()) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Throttle of 30000 ms: with the last preload at 100000 and now at 120000 the gap is
            // 20000, so nothing is started.
            if (elapsedRealtime - this.lastPreloadTime >= 30000) {
                if (Logger.DEBUG) {
                    Log.v("AdvManager", "Google preloadAdmobAd2 :" + groupName);
                }
                // Exception and Error are both caught so an SDK failure is only logged, and the
                // timestamp below is updated even when the call threw.
                try {
                    MobileAds.startPreload(getContext(), preloadConfigs, preloadCallback);
                } catch (Exception | Error e) {
                    Logger.logError("AdvManager", e);
                }
                this.lastPreloadTime = elapsedRealtime;
            }
        }
    }

    @Override
    public void preloadGroups(List<AdmobIdGroup> list, boolean force) {
        // Clearing first makes each call replace the previous group set rather than add to it.
        this.preloadConfigs.clear();
        for (AdmobIdGroup admobIdGroup : list) {
            // Each configuration takes the buffer size from AdConfig and a freshly built ad
            // request.
            this.preloadConfigs.add(new PreloadConfiguration.Builder(admobIdGroup.getId(), admobIdGroup.getAdFormat()).setBufferSize(AdConfig.getInstance().getPreloadBufferSize()).setAdRequest(AdConfig.createAdRequest()).build());
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // force skips both the empty check and the 30 s throttle; without it an empty list or a
        // recent preload returns after the configurations were already replaced.
        if (!force && (this.preloadConfigs.isEmpty() || elapsedRealtime - this.lastPreloadTime < 30000)) {
            return;
        }
        if (Logger.DEBUG) {
            StringBuilder sb = new StringBuilder();
            for (AdmobIdGroup admobIdGroup : list) {
                sb.append(admobIdGroup.getName()).append(", ");
            }
            Log.v("AdvManager", "Google preloadAdmobAd :" + sb);
        }
        try {
            MobileAds.startPreload(getContext(), preloadConfigs, preloadCallback);
        } catch (Exception | Error e) {
            Logger.logError("AdvManager", e);
        }
        this.lastPreloadTime = elapsedRealtime;
    }

    @Override
    public AdResult loadAd(String groupName) {
        AdmobIdGroup admobIdGroup = RequestBuilder.getGroupByName(groupName);
        if (admobIdGroup == null) {
            return null;
        }
        Object loadedAd = pollLoadedAd(admobIdGroup);
        if (loadedAd != null) {
            // Polling may have taken the last buffered ad, so a refill is requested, still subject
            // to the throttle.
            if (!isAdLoaded(admobIdGroup)) {
                preloadSingle(groupName);
            }
            return AdResult.create(getContext(), admobIdGroup, loadedAd);
        }
        // Null means either an unknown group name or no ad ready; callers must handle both.
        return null;
    }
}
