// Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), which no registry serves.
// Only the members the app calls; no ad ever loads: every load reports its failure callback.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public final class PreloadConfiguration {
    private final String adUnitId;
    private final AdFormat adFormat;
    private final int bufferSize;

    private PreloadConfiguration(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.adFormat = builder.adFormat;
        this.bufferSize = builder.bufferSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public static final class Builder {
        private final String adUnitId;
        private final AdFormat adFormat;
        private int bufferSize;

        public Builder(String adUnitId, AdFormat adFormat) {
            this.adUnitId = adUnitId;
            this.adFormat = adFormat;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        /**
         * The request is dropped in this stub, unlike Google Mobile Ads, where the configuration
         * keeps it and returns it from getAdRequest.
         */
        public Builder setAdRequest(AdRequest adRequest) {
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(this);
        }
    }
}
