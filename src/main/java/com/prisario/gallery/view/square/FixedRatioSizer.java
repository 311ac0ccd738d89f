package com.prisario.gallery.view.square;

import android.view.View;

/**
 * The largest size with height = width * ratio that fits in the given area.
 */
public class FixedRatioSizer implements SquareSizerFactory.SquareSizer {
	private final float ratio;

	FixedRatioSizer(float ratio) {
		this.ratio = ratio <= 0 ? 1.0f : ratio;
	}

	@Override
	public int[] measure(int width, int height) {
		int w = width;
		int h = (int) (width * ratio);
		if (height > 0 && h > height) {
			h = height;
			w = (int) (height / ratio);
		}
		return new int[]{View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)};
	}
}
