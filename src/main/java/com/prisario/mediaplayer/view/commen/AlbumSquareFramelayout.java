/*
 * Measures itself as a square scaled down by ratio, 0.9 unless the ratio attribute sets it, then
 * measures its children again with that exact size on both sides.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.resources.StyleableIds;

public class AlbumSquareFramelayout extends FrameLayout {

    private float ratio = 0.9f;

    public AlbumSquareFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AlbumSquareFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.AlbumSquareFramelayout);
            try {
                ratio = a.getFloat(StyleableIds.AlbumSquareFramelayout_ratio, ratio);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int nw = getMeasuredWidth();
        int nh = getMeasuredHeight();
        // When width is the smaller side, size is width times ratio; otherwise it is the smaller
        // of height and width times ratio, e.g. 400x300 gives min(300, 360) = 300 and 300x400
        // gives 270.
        int size = Math.min(nw, nh);
        if (size == nw) {
            size *= ratio;
        } else {
            int temp = (int) (nw * ratio);
            if (temp < size) {
                size = temp;
            }
        }
        // Measuring again with EXACTLY makes both dimensions equal and passes that size down to
        // the children.
        int measuredSize = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(measuredSize, measuredSize);
    }

}
