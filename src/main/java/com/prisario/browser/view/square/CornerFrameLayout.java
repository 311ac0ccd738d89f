/*
 * Clips its children to a rounded rectangle whose eight corner radii come from layout attributes
 * or from setRadiusArray. The radii are kept in cornerRadii and turned into clipPath whenever the
 * size or the radii change. dispatchDraw applies that path before drawing the children.
 */
package com.prisario.browser.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.browser.BrowserAttrs;

import java.util.Arrays;

/**
 * 一个FrameLayout，按圆角裁剪子视图
 */
public class CornerFrameLayout extends FrameLayout {
	
	/**
	 * Pairs of x and y radii in top-left, top-right, bottom-right, bottom-left order; all zero
	 * when no attributes are given.
	 */
	private float[] cornerRadii;
	private Path clipPath;

	public CornerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerRadii = new float[8];
		clipPath = new Path();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, BrowserAttrs.CornerFrameLayout);
			// 0: 统一圆角, 1: 左下, 2: 右下, 3: 左上, 4: 右上
			if (a.hasValue(0)) {
				float radius = a.getDimension(0, 0);
				Arrays.fill(cornerRadii, radius);
			} else {
				float topLeftRadius = a.getDimension(3, 0);
				float topRightRadius = a.getDimension(4, 0);
				float bottomLeftRadius = a.getDimension(1, 0);
				float bottomRightRadius = a.getDimension(2, 0);
				cornerRadii[0] = cornerRadii[1] = topLeftRadius;
				cornerRadii[2] = cornerRadii[3] = topRightRadius;
				cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
				cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;
			}
			a.recycle();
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

	/** Eight radii in Path.addRoundRect order; the clip follows at once. */
	public void setRadiusArray(float[] radii) {
		// The array needs at least eight values for addRoundRect, and the copy keeps later edits
		// to the caller's array out. Before layout the rect is empty, but onSizeChanged rebuilds
		// the path from the stored radii.
		cornerRadii = radii.clone();
		clipPath.reset();
		clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadii, Path.Direction.CW);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		clipPath.reset();
		RectF rect = new RectF(0, 0, w, h);
		clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
	}
}
