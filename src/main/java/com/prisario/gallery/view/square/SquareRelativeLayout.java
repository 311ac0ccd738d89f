/*
 * RelativeLayout measured through a SquareSizer: the size the parent offers goes to the sizer, and
 * the returned specs drive the real measure.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
	private SquareSizerFactory.SquareSizer sizer;

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		sizer = SquareSizerFactory.fromAttributes(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// fromAttributes always returns a sizer, so the plain measure runs only after
		// setSquare(null).
		if (sizer != null) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
			int[] spec = sizer.measure(getMeasuredWidth(), getMeasuredHeight());
			super.onMeasure(spec[0], spec[1]);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Takes effect on the next measure pass, since no layout is requested here.
	 */
	public void setSquare(SquareSizerFactory.SquareSizer sizer) {
		this.sizer = sizer;
	}
}
