/*
 * Lets an aspect ratio from layout attributes reshape the measure specs before ImageView measures;
 * subclasses such as FilletImageView inherit this sizing.
 */
package com.prisario.browser.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 一个ImageView，实现宽高比例固定 
 */
public class SquareImageView extends ImageView {
	
    private AspectRatio aspectRatio;

    /**
     * Only the two-argument constructor reads the ratio. This one and the three-argument one leave
     * it null, so the view measures like a plain ImageView.
     */
    public SquareImageView(Context context) {
        super(context);
    }
    
    public SquareImageView(Context context, AttributeSet attr) {
        super(context, attr);
        aspectRatio = AspectRatioFactory.create(context, attr);
    }
    
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            // Sizes from the incoming specs go to adjust, and its two results are passed on as the
            // width and height specs.
            int[] defined = aspectRatio.adjust(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(defined[0], defined[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
