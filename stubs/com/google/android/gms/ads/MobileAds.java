// Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), which no registry serves.
// Only the members the app calls; no ad ever loads: every load reports its failure callback.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.List;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    /** Nothing is preloaded: each configuration is reported exhausted. */
    public static void startPreload(Context context, List<PreloadConfiguration> configurations, PreloadCallback callback) {
        if (callback != null && configurations != null) {
            for (PreloadConfiguration configuration : configurations) {
                callback.onAdsExhausted(configuration);
            }
        }
    }
}
