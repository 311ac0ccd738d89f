/*
 * Adds to SeekBar2 an optional label of the current progress, drawn after the bar itself.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.prisario.mediaplayer.view.commen.SeekBar2;

/**
 * Seek bar of the sleep timer dialog: a SeekBar2 that can draw its progress (the minutes) above
 * the thumb.
 */
public class SleepSeekBar extends SeekBar2 {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showProgressText;

    public SleepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels with the display metrics, so the label follows the user's font
        // scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setShowProgressText(boolean showProgressText) {
        this.showProgressText = showProgressText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showProgressText) {
            // The baseline sits at y = text size, placing the label in the top strip; centre
            // alignment puts it over the x that getThumbCenter gives.
            canvas.drawText(String.valueOf(getProgress()), getThumbCenter(), textPaint.getTextSize(), textPaint);
        }
    }
}
