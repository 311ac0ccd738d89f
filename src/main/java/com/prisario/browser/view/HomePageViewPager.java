/*
 * A ViewPager that records some touch and scroll state. It keeps an edge distance in dp that
 * depends on device type or orientation, whether the pager is mid-scroll, and the y position where
 * the current touch began.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util2.DensityUtils;
import util.ScreenUtils;

public class HomePageViewPager extends ViewPager {

    private int edgeSlop;
    private boolean scrolling = false;
    private float lastTouchY;

    public HomePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At construction the value depends on whether the device is a pad: 36dp for a pad,
        // otherwise 75dp.
        edgeSlop = DensityUtils.dpToPx(context, ScreenUtils.isPad(context) ? 36 : 75);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state other than idle, such as dragging or settling, counts as scrolling.
                scrolling = state != SCROLL_STATE_IDLE;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The stored y position is cleared to 0 when a gesture ends or is cancelled.
                lastTouchY = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
        }
        // Touch events always continue to the normal ViewPager dispatch; this override only
        // records positions.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, orientation decides the value instead of device type: 75dp
        // in portrait, otherwise 36dp.
        edgeSlop = DensityUtils.dpToPx(getContext(), newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 75 : 36);
    }

    public void setOnScrollTopListener(OnScrollTopListener listener) {

    }

    public interface OnScrollTopListener {
    }

}
