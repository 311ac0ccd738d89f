package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): no ad ever loads;
// every load reports onAdFailedToLoad with a "no fill" error on the main thread.

public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL, NATIVE, APP_OPEN_AD
}
