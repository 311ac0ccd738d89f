package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import listener.ViewSizeListener;

/**
 * The frame a banner ad goes into. It reports its size changes, so the screen can reserve room for
 * the banner; closing the banner empties it.
 */
public class BannerAdsContainer extends FrameLayout {

    private ViewSizeListener sizeListener;

    public BannerAdsContainer(Context context) {
        super(context);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewSizeChangeListener(ViewSizeListener listener) {
        this.sizeListener = listener;
    }

    /** Removes the banner; the height reported drops to 0. */
    public void onBannerClosed() {
        removeAllViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onViewSizeChanged(w, h);
        }
    }
}
