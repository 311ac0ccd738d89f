/*
 * Frame layout whose size can be derived by a SquareUtils.SquareCalculator obtained from XML
 * attributes or set later with setSquare. With a calculator, onMeasure first stores the default
 * sizes from the incoming specs, then measures the frame with the two specs calculate returns.
 * With none, it measures as a plain FrameLayout.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import measure.SquareUtils;

public class SquareFrameLayout extends FrameLayout {

    private SquareUtils.SquareCalculator squareCalculator;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        squareCalculator = SquareUtils.obtain(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareCalculator != null) {
            // getDefaultSize(0, spec) yields the spec's size for EXACTLY or AT_MOST and 0 for
            // UNSPECIFIED. calculate receives these values.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            int[] size = squareCalculator.calculate(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(size[0], size[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Changing the calculator does not trigger a relayout. It applies from the next measure pass.
     */
    public void setSquare(SquareUtils.SquareCalculator squareCalculator) {
        this.squareCalculator = squareCalculator;
    }
}
