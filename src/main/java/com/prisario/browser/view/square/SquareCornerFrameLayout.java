/*
 * Adds ratio-driven measuring to CornerFrameLayout. The ratio read from attributes rewrites the
 * measure specs before the frame layout measures itself and its children.
 */
package com.prisario.browser.view.square;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 一个圆角FrameLayout，实现宽高比例固定
 */
public class SquareCornerFrameLayout extends CornerFrameLayout {
	
    private AspectRatio aspectRatio;

    public SquareCornerFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
        aspectRatio = AspectRatioFactory.create(context, attr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != null) {
            // getDefaultSize gives the spec's size, or 0 when the spec is unspecified. adjust
            // returns the two specs actually used, and forceLayout flags this view to be laid out
            // again.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int[] defined = aspectRatio.adjust(getMeasuredWidth(), getMeasuredHeight());
            forceLayout();
            super.onMeasure(defined[0], defined[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
