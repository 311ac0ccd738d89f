/*
 * Applies the attribute-driven aspect ratio to a RelativeLayout: onMeasure swaps in the specs from
 * adjust and then lets the normal relative layout pass measure the children.
 */
package com.prisario.browser.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 一个RelativeLayout，实现宽高比例固定
 */
public class SquareRelativeLayout extends RelativeLayout {
	
    private AspectRatio aspectRatio;

    public SquareRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        aspectRatio = AspectRatioFactory.create(context, attr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (aspectRatio != null) {
	    	// Unspecified dimensions count as 0 here, since getDefaultSize is given a default of
	    	// 0.
	    	setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	        int[] defined = aspectRatio.adjust(getMeasuredWidth(), getMeasuredHeight());
	        super.onMeasure(defined[0], defined[1]);
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
}
