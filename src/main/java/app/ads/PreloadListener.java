/*
 * Receives preload notifications from the Google Mobile Ads SDK for the configurations started by
 * AdmobAdLoader. When ads become available it waits 100 ms, maps the ad unit id back to its group
 * and, only if that group's name has a pending request, polls one ad and hands it as an AdResult
 * to the listener registered for that name.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import result.AdResult;
import util.Logger;
import util.MainThreadExecutor;

/**
 * 预加载监听
 **/
class PreloadListener implements PreloadCallback {
    /**
     * Back-reference used to poll ads and to read the context, request state and listeners.
     */
    final AdmobAdLoader adLoader;

    PreloadListener(AdmobAdLoader adLoader) {
        this.adLoader = adLoader;
    }

    @Override // com.google.android.gms.ads.preload.PreloadCallback
    public void onAdsAvailable(PreloadConfiguration preloadConfiguration) {
        // Work is posted with a 100 ms delay through the main-thread executor, so the lookup and
        // the listener call run there.
        MainThreadExecutor.getInstance().postDelayed(() -> {
            AdmobIdGroup admobIdGroup = RequestBuilder.getGroupByAdUnitId(preloadConfiguration.getAdUnitId());
            if (Logger.DEBUG && admobIdGroup != null) {
                Log.v("AdvManager", "Google onAdsAvailable :" + admobIdGroup.getName());
            }
            // An unknown ad unit or a group with no pending request leaves the ad in the buffer
            // for a later loadAd.
            if (admobIdGroup == null || !adLoader.isRequesting(admobIdGroup.getName())) {
                return;
            }
            // A null poll result means nothing is delivered.
            Object loadedAd = adLoader.pollLoadedAd(admobIdGroup);
            if (loadedAd != null) {
                AdResult result = AdResult.create(adLoader.getContext(), admobIdGroup, loadedAd);
                AdRequestManager.AdListener listener = adLoader.getAdListener(admobIdGroup.getName());
                if (listener != null) {
                    listener.onAdLoaded(result);
                }
            }
        }, 100L);
    }

    /**
     * Exhaustion is not handled here; refills are triggered from loadAd through preloadSingle.
     */
    @Override // com.google.android.gms.ads.preload.PreloadCallback
    public void onAdsExhausted(PreloadConfiguration preloadConfiguration) {
    }
}
