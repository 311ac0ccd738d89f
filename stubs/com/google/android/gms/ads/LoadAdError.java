// Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), which no registry serves.
// Only the members the app calls; no ad ever loads: every load reports its failure callback.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The error every load of this stand-in reports. */
    static final LoadAdError NO_FILL = new LoadAdError(3, "No ad config.", "com.google.android.gms.ads");

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
