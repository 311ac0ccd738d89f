/*
 * Adds calculator-driven sizing to CornerFrameLayout's rounded clip. The
 * SquareUtils.SquareCalculator comes from XML attributes or from setSquare. When one is set,
 * onMeasure records default sizes from the incoming specs and passes them to calculate. It then
 * measures the frame with the first two returned values as the width and height measure specs.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.util.AttributeSet;

import measure.SquareUtils;

public class SquareCornerFrameLayout extends CornerFrameLayout {

    private SquareUtils.SquareCalculator squareCalculator;

    public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        squareCalculator = SquareUtils.obtain(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareCalculator != null) {
            // getDefaultSize(0, spec) gives the spec's size for EXACTLY and AT_MOST, and 0 for
            // UNSPECIFIED. These are the numbers calculate receives.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            int[] size = squareCalculator.calculate(getMeasuredWidth(), getMeasuredHeight());
            // This flags the view so the next layout pass lays it out again, even when the
            // computed specs match earlier ones.
            forceLayout();
            super.onMeasure(size[0], size[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * No relayout is requested here. The new calculator, or null, takes effect at the next measure
     * pass.
     */
    public void setSquare(SquareUtils.SquareCalculator squareCalculator) {
        this.squareCalculator = squareCalculator;
    }
}
