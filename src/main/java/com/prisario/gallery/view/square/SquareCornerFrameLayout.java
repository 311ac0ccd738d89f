/*
 * Rounded-corner frame whose size comes from a SquareSizer. onMeasure records the size the parent
 * offered, passes it to the sizer, and measures the frame again with the specs the sizer returns.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;

public class SquareCornerFrameLayout extends CornerFrameLayout {
	private SquareSizerFactory.SquareSizer sizer;

	public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		sizer = SquareSizerFactory.fromAttributes(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// fromAttributes always returns a sizer, so the unmodified measure runs only after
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
