/*
 * Wraps MagicIndicator with a single switch; when it is off, both touch methods report the event
 * as consumed without passing it on.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Tab indicator whose tabs can be locked: with scrolling disabled, touches never reach the tabs.
 */
public class CustomMagicIndicator extends MagicIndicator {
    private boolean enableScroll = true;

    public CustomMagicIndicator(Context context) {
        super(context);
    }

    public CustomMagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the child tabs, and onTouchEvent then swallows it.
        return !enableScroll || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !enableScroll || super.onTouchEvent(event);
    }
}
