/*
 * A looping pager that never intercepts touches from its children and can also ignore its own
 * touches, which turns off swiping.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.prisario.music.view.viewpager.LoopViewPager;

public class NoScrollLoopViewPager extends LoopViewPager {
    private boolean noScroll = false;

    public NoScrollLoopViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting means a drag that starts on a child stays with that child. The pager
        // swipes only from touches its children do not consume.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When noScroll is set, the pager reports touches as unhandled.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}
