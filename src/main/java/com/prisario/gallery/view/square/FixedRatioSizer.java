package com.prisario.gallery.view.square;

import android.view.View;

/**
 * The largest size with height = width * ratio that fits in the given area; with no width given, width = height * ratio.
 */
public class FixedRatioSizer implements SquareSizerFactory.SquareSizer {
	private final float ratio;

	FixedRatioSizer(float ratio) {
		this.ratio = ratio <= 0 ? 1.0f : ratio;
	}

	@Override
	public int[] measure(int width, int height) {
		if (width == 0 && height > 0) {
			// only the height is bound (a row that scrolls sideways): the width is height * ratio
			return new int[]{View.MeasureSpec.makeMeasureSpec((int) (height * ratio), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
		}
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
