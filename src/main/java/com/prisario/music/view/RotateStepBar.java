/*
 * Draws a stroked circle in the progress colour and then, over it, an optional indicator drawable
 * stretched to the whole view; each setter redraws.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round knob of the equalizer: an indicator drawable inside a circle drawn in the progress color.
 */
public class RotateStepBar extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable indicatorDrawable;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4f);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicatorDrawable = drawable;
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting the full stroke width keeps the stroke inside the view; a 100 by 80 view
        // gives 80 / 2 - 4 = 36.
        float radius = Math.min(getWidth(), getHeight()) / 2f - circlePaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        if (indicatorDrawable != null) {
            // Bounds are reset on every draw, so the drawable follows size changes, and drawing it
            // after the circle puts it on top.
            indicatorDrawable.setBounds(0, 0, getWidth(), getHeight());
            indicatorDrawable.draw(canvas);
        }
    }
}
