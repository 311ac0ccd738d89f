/*
 * Turns a width into exact width and height specs, with the height being width times ratio; for
 * example, width 300 with ratio 1.5 gives 300 by 450, and a ratio of zero or less becomes 1.
 */
package com.prisario.gallery.view.square;

import android.view.View;

/**
 * Keeps the width and makes the height width * ratio.
 */
public class DefaultSquareSizer implements SquareSizerFactory.SquareSizer {
	private final float ratio;

	DefaultSquareSizer(float ratio) {
		this.ratio = ratio <= 0 ? 1.0f : ratio;
	}

	@Override
	public int[] measure(int width, int height) {
		return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec((int) (width * ratio), View.MeasureSpec.EXACTLY)};
	}
}
