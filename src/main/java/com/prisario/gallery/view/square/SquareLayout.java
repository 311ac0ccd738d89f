/*
 * RelativeLayout whose height is always its measured width times the ratio attribute, which
 * defaults to 1.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.res.StyleAttrs;

public class SquareLayout extends RelativeLayout {
	private float aspectRatio = 1.0f;

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, StyleAttrs.SquareLayout);
		aspectRatio = array.getFloat(StyleAttrs.SquareLayout_ratio, 1.0f);
		array.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// Both dimensions are forced EXACTLY and the offered height is ignored; width 400 with
		// ratio 0.75 gives 400 by 300.
		int w = getMeasuredWidth();
		super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (w * aspectRatio), MeasureSpec.EXACTLY));
	}
}
