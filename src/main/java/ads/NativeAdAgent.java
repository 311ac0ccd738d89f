/*
 * Loads a native ad through an AdLoader and places it into a NativeAdsContainer. doLoad builds the
 * loader with video set to start muted, and the static onNativeAdLoaded stores a loaded ad and
 * reports success. If a container is already attached with setAdContainer, it shows the ad at
 * once. The container may arrive before or after the load, because doShow succeeds only once both
 * are present. A failed load goes through doRelease, which clears the container and destroys the
 * ad.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.prisario.adv.NativeAdsContainer;

import util.Logger;
import adconfig.AppWallStats;

public class NativeAdAgent extends BaseAd {

    private AdLoader adLoader;
    private NativeAd nativeAd;
    private final int layoutType;
    private NativeAdsContainer adContainer;

    public NativeAdAgent(Context context, String groupName, int layoutType, String admobId) {
        super(context, groupName, admobId);
        this.layoutType = layoutType;
    }

    @Override
    protected boolean doShow(Activity activity) {
        if (adContainer != null && nativeAd != null) {
            if (Logger.debug) {
                Log.v("NativeAdAgent", "showAd succeed!");
            }
            adContainer.setAd(nativeAd);
            return true;
        }
        if (Logger.debug) {
            Log.v("NativeAdAgent", "showAd failed!");
        }
        return false;
    }

    public void setAdContainer(NativeAdsContainer adContainer) {
        this.adContainer = adContainer;
    }

    @Override
    public int getType() {
        // A layout type of 0 means none was given and falls back to 4; any other value, such as 2,
        // is returned unchanged.
        int type;
        if (layoutType != 0) {
            type = layoutType;
        } else {
            type = 4;
        }
        return type;
    }

    @Override
    protected void doLoad(String unitId) {
        // 创建加载器
        adLoader = new AdLoader.Builder(getContext(), unitId)
                .forNativeAd(new NativeAdLoadListener(this))
                .withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build())
                .withAdListener(listener)
                .build();

        // 加载广告
        adLoader.loadAd(AppWallStats.createAdRequest());
        if (Logger.debug) {
            Log.v("NativeAdAgent", "loadAdByOrder:" + this);
        }
    }

    public static void onNativeAdLoaded(NativeAdAgent agent, NativeAd nativeAd) {
        agent.nativeAd = nativeAd;
        agent.notifyLoaded(true);
        if (agent.adContainer != null) {
            // Shows at once only when a container is already attached; otherwise the ad waits in
            // nativeAd until doShow runs with a container set.
            agent.showNoActivity();
        }
    }

    @Override
    protected void notifyLoaded(boolean loaded) {
        super.notifyLoaded(loaded);

        // After a failed load, any container views are removed and any held ad is destroyed, so
        // the next load starts with neither reference set.
        if (!loaded) {
            doRelease();
        }
    }

    @Override
    protected void onReleaseRequested() {
        // A release request is handed to the container; the ad itself is destroyed only in
        // doRelease.
        if (adContainer != null) {
            adContainer.release();
        }
    }

    @Override
    protected void doRelease() {
        // Both references are nulled, so doShow returns false until a new ad is loaded and a
        // container is set again.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
