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
        if (nativeViewListener != null) nativeViewListener.onNativeViewChanged(ad != null ? (NativeAdView) getChildAt(0) : null);
    }

    public NativeAd getAd() {
        return nativeAd;
    }

    public void release() {
        removeAllViews();
        nativeAd = null;
        if (nativeViewListener != null) nativeViewListener.onNativeViewChanged(null);
    }

    /** The screen hid its ad area: the ad view goes, the ad is kept for refreshAd. */
    public void onAdHidden() {
        removeAllViews();
        if (nativeViewListener != null) nativeViewListener.onNativeViewChanged(null);
    }

    /** Shows the held ad again (a new view for it); without an ad the frame stays empty. */
    public void refreshAd() {
        setAd(nativeAd);
    }

    /** Told when the ad view inside is added (the view) or removed (null). */
    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeView);
    }

    private OnNativeViewChangedListener nativeViewListener;

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.nativeViewListener = listener;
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
