/*
 * A CoordinatorLayout with a switch that, when off, makes it decline to intercept any touch, which
 * leaves gestures to its children.
 */
package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** CoordinatorLayout whose touch interception (sheet dragging) can be switched off. */
public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {

    private boolean interceptTouchEvent = true;

    public InterceptTouchCoordinatorLayout(Context context) {
        super(context);
    }

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while interception is disabled super is not called and the
        // behaviors never get a chance to intercept.
        return interceptTouchEvent && super.onInterceptTouchEvent(ev);
    }
}
