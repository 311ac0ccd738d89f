/*
 * Sizes a view as an exact square scaled from the smaller offered side, with the scale chosen by
 * that side's size in dp.
 */
package com.prisario.gallery.view.square;

import android.view.View;

import util.AppContext;
import app.util2.DensityUtils;

public class ScreenSquareSizer implements SquareSizerFactory.SquareSizer {
	private final float ratio;

	ScreenSquareSizer(float ratio) {
		// A ratio of zero or below falls back to 1.
		this.ratio = ratio <= 0 ? 1.0f : ratio;
	}

	@Override
	public int[] measure(int width, int height) {
		int size = Math.min(width, height);
		int dp = (int) DensityUtils.pxToDp(AppContext.getInstance().getApplication(), size);
		// Below 240 dp the square takes 95 percent, below 300 dp it takes 80 percent, otherwise
		// the configured ratio; 600 px at density 3 is 200 dp, giving a 570 px square.
		float itemRatio = dp < 240 ? 0.95f : dp < 300 ? 0.8f : ratio;
		int contentSize = (int) (size * itemRatio);
		return new int[]{View.MeasureSpec.makeMeasureSpec(contentSize, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(contentSize, View.MeasureSpec.EXACTLY)};
	}
}
