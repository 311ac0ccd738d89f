/*
 * Image view whose measured size can be reshaped by a SquareUtils.SquareCalculator. With a
 * calculator, onMeasure records the default sizes from the incoming specs and hands them to
 * calculate. It then measures the image view with the first two returned values as width and
 * height specs. Without one, measuring is unchanged. FilletImageView builds on this class.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.util.AttributeSet;

import com.android.ijoysoftlib.view.FixAppCompatImageView;

import measure.SquareUtils;

public class SquareImageView extends FixAppCompatImageView {
    private SquareUtils.SquareCalculator squareCalculator;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.squareCalculator = SquareUtils.obtain(context, attrs);
    }

    /**
     * This constructor reads no calculator, so the view measures normally until setSquare supplies
     * one.
     */
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareCalculator == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // getDefaultSize(0, spec) gives the spec's size, or 0 when the spec is UNSPECIFIED. The
        // calculator sees these numbers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int[] size = squareCalculator.calculate(getMeasuredWidth(), getMeasuredHeight());

        super.onMeasure(size[0], size[1]);
    }

    /**
     * Passing null restores normal measuring. Either change applies at the next measure pass.
     */
    public void setSquare(SquareUtils.SquareCalculator squareCalculator) {
        this.squareCalculator = squareCalculator;
    }
}
