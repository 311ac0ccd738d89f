/*
 * Adds an on/off flag to ViewPager. When the flag is false, both touch hooks return false without
 * calling the superclass, so the pager neither takes nor consumes touches and cannot be swiped.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose swiping can be switched off (e.g. while a page is in select mode).
 */
public class MyViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes like a plain ViewPager until setScrollble(false) is
     * called.
     */
    private boolean scrollable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollble() {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so while it is off the superclass never sees the event and no
        // drag can start.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
