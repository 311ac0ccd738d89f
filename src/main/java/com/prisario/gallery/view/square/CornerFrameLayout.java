/*
 * Clips a FrameLayout's children to a rounded rectangle. The constructor fills eight corner radii
 * from either one shared radius or four per-corner attributes. onSizeChanged rebuilds the clip
 * path from the view bounds with those radii, and dispatchDraw applies it around child drawing.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.res.StyleAttrs;

import java.util.Arrays;

public class CornerFrameLayout extends FrameLayout {
	/**
	 * x and y radius pairs in the order top-left, top-right, bottom-right, bottom-left, as
	 * Path.addRoundRect reads them; all are zero when attrs is null.
	 */
	private final float[] cornerRadii = new float[8];
	private final Path clipPath = new Path();

	public CornerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.CornerFrameLayout);
			// A shared radius takes precedence over the per-corner values.
			if (ta.hasValue(StyleAttrs.CornerFrameLayout_radius)) {
				float radius = ta.getDimension(StyleAttrs.CornerFrameLayout_radius, 0);
				Arrays.fill(cornerRadii, radius);
			} else {
				float topLeft = ta.getDimension(StyleAttrs.CornerFrameLayout_topLeftRadius, 0);
				float topRight = ta.getDimension(StyleAttrs.CornerFrameLayout_topRightRadius, 0);
				float bottomLeft = ta.getDimension(StyleAttrs.CornerFrameLayout_bottomLeftRadius, 0);
				float bottomRight = ta.getDimension(StyleAttrs.CornerFrameLayout_bottomRightRadius, 0);
				cornerRadii[0] = topLeft;
				cornerRadii[1] = topLeft;
				cornerRadii[2] = topRight;
				cornerRadii[3] = topRight;
				cornerRadii[4] = bottomRight;
				cornerRadii[5] = bottomRight;
				cornerRadii[6] = bottomLeft;
				cornerRadii[7] = bottomLeft;
			}
			ta.recycle();
		}
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		RectF rectf = new RectF(0, 0, w, h);
		clipPath.addRoundRect(rectf, cornerRadii, Path.Direction.CW);
	}
}
