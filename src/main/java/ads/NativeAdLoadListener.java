/*
 * Implements the native-ad loaded listener while keeping a public reference to its owning
 * NativeAdAgent.
 */
package ads;

import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final NativeAdAgent owner;

    public NativeAdLoadListener(NativeAdAgent owner) {
        this.owner = owner;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
    }
}
