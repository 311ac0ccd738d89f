/*
 * A ViewPager whose swiping can be turned off with setCanScroll. When it is off, it neither
 * intercepts nor handles touches, so events pass through to children or back to the parent.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Defaults to true, so swiping works until the flag is set to false.
     */
    private boolean canScroll = true; //是否允许ViewPager滑动

    public CustomViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A click is reported on every ACTION_DOWN, whether or not scrolling is allowed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
        }
        if (canScroll) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Overridden only to delegate to the parent's click handling.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCanScroll(boolean bool) {
        canScroll = bool;
    }

}
