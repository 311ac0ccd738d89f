/*
 * Treats the first touch after the layout becomes visible as a request to stop the slideshow. That
 * event is consumed and the listener told, and later events reach children normally until
 * setVisibility(VISIBLE) re-arms it.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SlideTouchLayout extends LinearLayout {

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnStopSlideListener stopListener;
    private boolean stopped;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, stopped stays false and every event passes through.
        if (!stopped) {
            if (stopListener != null) {
                stopListener.onStop();
                stopped = true;
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnStopSlideListener(OnStopSlideListener stopSlideListener) {
        this.stopListener = stopSlideListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE re-arms the stop; hiding the layout leaves the flag unchanged.
        if (visibility == View.VISIBLE) stopped = false;
        super.setVisibility(visibility);
    }

    public interface OnStopSlideListener {
        void onStop();
    }
}
