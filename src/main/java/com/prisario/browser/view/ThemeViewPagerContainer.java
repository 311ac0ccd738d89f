/*
 * Sizes its first child to the screen's aspect ratio at the container's full height, and can route
 * all touch input to another view. onMeasure changes the child's side margins before the normal
 * FrameLayout measure, and setTouchProxyView switches dispatchTouchEvent over to the proxy.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import util.ScreenUtils;

public class ThemeViewPagerContainer extends FrameLayout {

    private View touchProxyView;

    public ThemeViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeViewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchProxyView != null) {
            // While a proxy is set, every event goes to it and its result is returned, so this
            // container's own children get no touches.
            return touchProxyView.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int[] p = ScreenUtils.getScreenSize(getContext(), false, false);
            // p[0]/p[1] gives the width per unit of height. For a 1080x1920 screen that is 0.5625;
            // at a height of 800 the child gets 450 wide, and a 1000-wide container gives margins
            // of 275.
            float wh = p[0] / (float) p[1];
            width = (int) (wh * height);
            int margin = (MeasureSpec.getSize(widthMeasureSpec) - width) / 2;
            LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
            // The margins are written before super.onMeasure so they apply in this same measure
            // pass. A container narrower than the computed width yields negative margins.
            params.rightMargin = params.leftMargin = margin;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTouchProxyView(View touchProxyView) {
        this.touchProxyView = touchProxyView;
    }
}
