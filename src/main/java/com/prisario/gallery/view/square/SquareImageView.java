/*
 * Image view measured through a SquareSizer built from its attributes, with setRatio swapping in a
 * fixed-ratio sizer.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
	private SquareSizerFactory.SquareSizer sizer;

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sizer = SquareSizerFactory.fromAttributes(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// sizer must be non-null here, because this measure has no fallback path.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int[] spec = sizer.measure(getMeasuredWidth(), getMeasuredHeight());
		super.onMeasure(spec[0], spec[1]);
	}

	/**
	 * Switches to the factory's mode 1 sizer with the given ratio and requests a new layout.
	 */
	public void setRatio(float ratio) {
		setSquare(SquareSizerFactory.create(1, ratio));
		requestLayout();
	}

	/**
	 * Unlike setRatio, this waits for the next measure pass.
	 */
	public void setSquare(SquareSizerFactory.SquareSizer sizer) {
		this.sizer = sizer;
	}
}
