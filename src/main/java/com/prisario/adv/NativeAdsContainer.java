package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The frame a native ad is shown in; release empties it and drops the ad.
 */
public class NativeAdsContainer extends FrameLayout {

    private NativeAd nativeAd;
    private listener.ViewSizeListener sizeListener;

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(NativeAd ad) {
        this.nativeAd = ad;
        removeAllViews();
        if (ad != null) {
            NativeAdView adView = new NativeAdView(getContext());
            adView.setNativeAd(ad);
            addView(adView);
        }
    }

    public NativeAd getAd() {
        return nativeAd;
    }

    public void release() {
        removeAllViews();
        nativeAd = null;
    }

    /** Reports size changes, so a screen can hide the ad area while no ad is shown. */
    public void setOnViewSizeChangeListener(listener.ViewSizeListener listener) {
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onViewSizeChanged(w, h);
        }
    }
}
