/*
 * FrameLayout measured through a SquareSizer: the size the parent offers goes to the sizer, and
 * the returned specs drive the real measure.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
	private SquareSizerFactory.SquareSizer sizer;

	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		sizer = SquareSizerFactory.fromAttributes(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (sizer != null) {
			// getDefaultSize with a minimum of 0 gives the offered size for AT_MOST and EXACTLY
			// specs and 0 for UNSPECIFIED, and that is what the sizer sees.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
			int[] spec = sizer.measure(getMeasuredWidth(), getMeasuredHeight());
			super.onMeasure(spec[0], spec[1]);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Requests a layout so the new sizer applies right away.
	 */
	public void setSquare(SquareSizerFactory.SquareSizer sizer) {
		this.sizer = sizer;
		requestLayout();
	}
}
