/*
 * ViewPager whose swiping can be switched off with setScrollEnable; when it is off, both touch
 * hooks report the event as unhandled. Exceptions thrown by the superclass while handling touches
 * are caught and treated the same way.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.mediaplayer.view.viewpager.RtlViewPager;

public class CustomViewPager extends RtlViewPager {
    private boolean scrollEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        try {
            if (!scrollEnabled) {
                // Returning false keeps the pager from taking the gesture away from its children.
                return false;
            }
            return super.onInterceptTouchEvent(arg0);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!scrollEnabled) {
                return false;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setScrollEnable(boolean b) {
        scrollEnabled = b;
    }
}
