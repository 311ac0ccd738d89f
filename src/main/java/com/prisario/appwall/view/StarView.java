/*
 * Draws a star drawable inside the view's padded bounds. At rest it shows the selected or normal
 * star according to isSelected. Setting an animation position below 1 plays a selection effect
 * instead. In that effect the star grows to fill the view and settles back, the selected star
 * fades in over it, and a filled circle grows and fades out.
 */
package com.prisario.appwall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import res.Drawables;

public class StarView extends View {

	private Drawable normalDrawable;
	private Drawable selectedDrawable;
	private Rect bounds;
	private Paint paint;
	/**
	 * This is the factor that makes the padded bounds fill the whole view. With w=100 and 10px
	 * padding on each side, the bounds are 80 wide, so the factor is 1.25.
	 */
	private float minScale;

	public StarView(Context context) {
		this(context, null);
	}

	/**
	 * Starting at 1 makes the view draw its static state until an animation position is set.
	 */
	private float animationPosition = 1f;

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, Drawables.starNormal);
		selectedDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, Drawables.starSelected);
		bounds = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFCC234);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While animating: the star scales up, the selected star fades in and a circle shrinks away
		if (animationPosition < 1f) {

			float part1 = 0.4f;
			float part2 = 0.2f;

			float scale = 1f;
			int alpha1 = 255;

			// Over 0–0.4 the scale rises to minScale and the normal star's alpha rises to 255. At
			// 0.2 the scale is 0.5·minScale and the alpha 127. Over 0.4–0.6 the scale falls back
			// to 1; at 0.5 it is halfway between minScale and 1. From 0.6 on, the scale is 1 and
			// the alpha 255.
			if (animationPosition >= 0 && animationPosition < part1 + part2) {
				if (animationPosition < part1) {
					float myPosition = animationPosition;
					scale = (myPosition / part1) * minScale;
					alpha1 = (int) ((myPosition / part1) * 255);
				} else {// part1 <= animationPosition < part1 + part2
					float myPosition = animationPosition - part1;
					scale = minScale - (myPosition / part2) * (minScale - 1f);
				}
			}

			int width = (int) (bounds.width() * scale);
			int height = (int) (bounds.height() * scale);
			normalDrawable.setBounds(
					bounds.centerX() - width / 2,
					bounds.centerY() - height / 2,
					bounds.centerX() + width / 2,
					bounds.centerY() + height / 2);

			normalDrawable.setAlpha(alpha1);
			normalDrawable.draw(canvas);

			float partybegin = 0.8f;

			// The alpha rises linearly to 255 at 0.8. At 0.4 it is 127.
			int alpha = animationPosition < partybegin ? (int) (255 * animationPosition / partybegin) : 255;
			selectedDrawable.setBounds(normalDrawable.getBounds());
			selectedDrawable.setAlpha(alpha);
			selectedDrawable.draw(canvas);

			float radius = Math.min(bounds.width() / 2f, bounds.height() / 2f);
			// Below 0.6 the radius grows with the square of the progress, so at 0.3 it is a
			// quarter of the half-size.
			if (animationPosition >= 0 && animationPosition < 0.6f) {
				float myPosition = animationPosition;
				radius *= (myPosition / 0.6f) * (myPosition / 0.6f);
			}
			// Fully opaque up to 0.2, then fading to 0 at 1.0. At 0.6 the alpha is 127.
			alpha = animationPosition > 0.2f ? (int) (255 - (animationPosition - 0.2f) / 0.8f * 255) : 255;
			paint.setAlpha(alpha);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
		} else {
			if (isSelected()) {
				selectedDrawable.setBounds(bounds);
				selectedDrawable.draw(canvas);
			} else {
				normalDrawable.setBounds(bounds);
				normalDrawable.draw(canvas);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The drawing area is the view minus its padding, and it is recomputed on every resize.
		bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

		minScale = Math.min((float) w / bounds.width(), (float) h / bounds.height());
	}

	@Keep
	public void setAnimationPosition(float position) {
		animationPosition = position;
		postInvalidate();
	}
}
