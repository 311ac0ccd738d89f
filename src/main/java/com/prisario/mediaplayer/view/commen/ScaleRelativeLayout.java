/*
 * Lays out its children as if they filled the screen, then draws them scaled so the screen height
 * fits its own inner height. It can also be told to take every touch from its children.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import util.ScreenUtils;

public class ScaleRelativeLayout extends RelativeLayout {

    float measuredHeight;
    float measuredWidth;
    float screenHeight;
    float screenWidth;
    boolean touchInterceptEnabled;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Example: measured height 1000, no vertical padding and a 2000 px screen give scale 0.5;
        // the translate then puts the middle of the screen-height content on the view's middle.
        float scale = (measuredHeight - getPaddingTop() - getPaddingBottom()) / screenHeight;
        canvas.scale(scale, scale, measuredWidth / 2, measuredHeight / 2);
        canvas.translate(0, (measuredHeight - screenHeight) / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchInterceptEnabled || super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Read before super.onMeasure, so these keep the size taken from the parent's specs rather
        // than anything set after it.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        // Children are laid out at full screen size and scaled down in dispatchDraw
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) screenHeight, MeasureSpec.EXACTLY));
    }

    public void setInterceptTouchEvent(boolean enabled) {
        touchInterceptEnabled = enabled;
    }
}
