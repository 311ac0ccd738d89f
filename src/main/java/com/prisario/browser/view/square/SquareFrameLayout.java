/*
 * Measures as a FrameLayout but first lets an attribute-driven aspect ratio replace the incoming
 * measure specs. Without a ratio it behaves as a plain FrameLayout.
 */
package com.prisario.browser.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 一个FrameLayout，实现宽高比例固定
 */
public class SquareFrameLayout extends FrameLayout {
	
    private AspectRatio aspectRatio;

    public SquareFrameLayout(Context context) {
        // This constructor reads no attributes, so the ratio stays null and measuring is
        // unchanged.
        super(context);
    }
    
    public SquareFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
        aspectRatio = AspectRatioFactory.create(context, attr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != null) {
            // The temporary measured size is what adjust sees. For example, an exact 400 width and
            // an unspecified height give 400 by 0.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int[] defined = aspectRatio.adjust(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(defined[0], defined[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
