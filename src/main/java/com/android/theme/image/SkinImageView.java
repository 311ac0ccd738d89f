/*
 * Shows an image but, if the normal image draw throws, swaps in a fallback drawable. It then
 * paints an optional vertical gradient band across the top and an optional flat tint over the
 * whole view. The gradient and the tint are set independently, and each setter triggers a redraw.
 */
package com.android.theme.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import res.DrawableCache;

public class SkinImageView extends androidx.appcompat.widget.AppCompatImageView {
	
	private Drawable errorDrawable;
	
	private int maskHeight;
	private int maskColor;
	
	private int errorResId;
	
	private LinearGradient maskGradient;
	
	private Paint maskPaint;
	
	public SkinImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public void clearMask(){
		maskGradient = null;
		maskHeight = 0;
		invalidate();
	}
	
	public void setGradientMask(int height, int startColor,int midColor, int endColor){
		maskHeight = height;
		// The gradient runs from y=0 to y=height and puts midColor at 75% of the way down. For
		// example, height 200 places midColor at y=150; CLAMP keeps the edge colors beyond the
		// ends.
		maskGradient = new LinearGradient(0, 0, 0, height, new int[]{startColor,midColor,endColor}, new float[]{0.0f, 0.75f, 1.0f}, Shader.TileMode.CLAMP);
		invalidate();
	}
	
	public Drawable getErrorDrawable() {
		return errorDrawable;
	}
	
	public int getErrorResId() {
		return errorResId;
	}
	
	@Override protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			// 图片绘制失败时改用错误图
			if (errorDrawable == null && errorResId != 0) {
				// The resource id is resolved only on the first failed draw, and the result is
				// kept. A drawable given through setErrorDrawable takes precedence over the id,
				// and if neither is set the image becomes null.
				errorDrawable = DrawableCache.getDrawable(getContext(), errorResId);
			}
			setImageDrawable(errorDrawable);
		}

		if (maskGradient != null && maskHeight > 0) {
			if (maskPaint == null) {
				maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			}
			maskPaint.setShader(maskGradient);
			canvas.drawRect(0, 0, getWidth(), maskHeight, maskPaint);
			// The shader is removed after drawing so the cached paint does not keep holding this
			// gradient.
			maskPaint.setShader(null);
		}

		// Zero means no tint. The tint is drawn last, so it covers both the image and the gradient
		// band.
		if (maskColor != 0) {
			canvas.drawColor(maskColor);
		}

	}
	
	public void setErrorDrawable(Drawable errorDrawable) {
		this.errorDrawable = errorDrawable;
	}
	
	public void setErrorResId(int errorResId) {
		this.errorResId = errorResId;
	}
	
	public void setMaskColor(int color){
		maskColor = color;
		invalidate();
	}
	
}
