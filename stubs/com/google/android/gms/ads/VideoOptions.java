// Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), which no registry serves.
// Only the members the app calls; no ad ever loads: every load reports its failure callback.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
