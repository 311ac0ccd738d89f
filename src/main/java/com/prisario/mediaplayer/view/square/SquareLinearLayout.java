/*
 * A LinearLayout whose measuring can be reshaped by a SquareHelper.Measurer built from its XML
 * attributes or set later through setSquare; without a measurer it measures as a plain
 * LinearLayout.
 */
package com.prisario.mediaplayer.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prisario.music.view.square.SquareHelper;

public class SquareLinearLayout extends LinearLayout {

    private SquareHelper.Measurer measurer;

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurer = SquareHelper.create(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measurer != null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            // The measurer gets the resolved default width and height, and its two results go
            // straight to super.onMeasure as the width and height measure specs.
            int[] wh = measurer.measure(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(wh[0], wh[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Passing null restores plain LinearLayout measuring on the next measure pass.
     */
    public void setSquare(SquareHelper.Measurer measurer) {
        this.measurer = measurer;
    }

}
