package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.List;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): no ad ever loads;
// every load reports onAdFailedToLoad with a "no fill" error on the main thread.

public class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object status);
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(null);
        }
    }

    /** Nothing is ever preloaded: each configuration is reported exhausted on the main thread. */
    public static boolean startPreload(Context context, final List<PreloadConfiguration> configs, final PreloadCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    for (PreloadConfiguration config : new java.util.ArrayList<>(configs)) {
                        callback.onAdsExhausted(config);
                    }
                }
            }
        });
        return true;
    }

    public static void setAppMuted(boolean muted) {
    }
}
