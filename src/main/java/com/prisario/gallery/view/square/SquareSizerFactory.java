/*
 * Builds the SquareSizer that square views use in onMeasure, chosen by a mode and a ratio read
 * from the SquareLayout attributes.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.res.StyleAttrs;

public class SquareSizerFactory {

	/**
	 * Modes 1 and 2 pick specific sizers; any other value, including the attribute default of 0,
	 * falls to the last branch.
	 */
	public static SquareSizer create(int mode, float ratio) {
		if (mode == 1) {
			return new FixedRatioSizer(ratio);
		} else if (mode == 2) {
			return new ScreenSquareSizer(ratio);
		} else {
			return new DefaultSquareSizer(ratio);
		}
	}

	public static SquareSizer fromAttributes(Context context, AttributeSet attrs) {
		int mode = 0;
		float ratio = 1.0f;
		// Without attributes, mode 0 and ratio 1 are used.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, StyleAttrs.SquareLayout);
			mode = array.getInt(StyleAttrs.SquareLayout_mode, 0);
			ratio = array.getFloat(StyleAttrs.SquareLayout_ratio, 1.0f);
			array.recycle();
		}
		return create(mode, ratio);
	}

	/**
	 * Takes the measured width and height in pixels and returns an array whose first two entries
	 * callers pass as the width and height MeasureSpecs to the superclass onMeasure.
	 */
	public interface SquareSizer {
		int[] measure(int width, int height);
	}
}
