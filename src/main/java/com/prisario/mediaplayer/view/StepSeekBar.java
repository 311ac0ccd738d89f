package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A step seek bar whose thumb is drawn in two layers: a backdrop (the bar's own thumb) and a mark
 * drawn over it at the current step.
 */
public class StepSeekBar extends SpeedStepSeekBar {
    private Drawable stepThumb;

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundThumbDrawable(Drawable drawable) {
        setThumb(drawable);
    }

    public void setStepThumbDrawable(Drawable drawable) {
        stepThumb = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepThumb != null) {
            int half = getHeight() / 4;
            int cx = getThumbCenter();
            int cy = getHeight() / 2;
            stepThumb.setBounds(cx - half, cy - half, cx + half, cy + half);
            stepThumb.draw(canvas);
        }
    }
}
