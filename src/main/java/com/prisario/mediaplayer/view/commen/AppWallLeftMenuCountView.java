/*
 * Draws a short white count label centred in a square whose side is the text line height plus
 * padding, both taken from attributes with fallbacks of 16 and 6. Text of two or more characters
 * drops to 72 % of the size so it fits the same square. setText and setTextColor redraw.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.resources.StyleableIds;

public class AppWallLeftMenuCountView extends View {

    private Paint textPaint;

    private float textSize = 16;

    private float padding = 6;

    private String text = "7";

    public AppWallLeftMenuCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableIds.AppWallLeftMenuCountView);
        textSize = t.getDimension(StyleableIds.AppWallLeftMenuCountView_textSize, textSize);
        padding = t.getDimension(StyleableIds.AppWallLeftMenuCountView_padding, padding);
        t.recycle();
    }

    /**
     * Baseline that puts the text's vertical centre near l: it moves down by half the full font
     * height and back up by the descent.
     */
    public static float getBaselineY(Paint paint, float l) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return l - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
    }

    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Rounded-up distance from ascent to descent, the height of one text line.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null && text.length() > 1) {
            textPaint.setTextSize(textSize * 0.72f);
            canvas.drawText(text, getWidth() / 2.0f, getBaselineY(textPaint, getHeight() / 2.0f) - 0.5f, textPaint);
        } else if (text != null) {
            textPaint.setTextSize(textSize);
            // Single characters get a small nudge, half a pixel left and two pixels up.
            canvas.drawText(text, getWidth() / 2.0f - 0.5f, getBaselineY(textPaint, getHeight() / 2.0f) - 2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        // Uses the full text size even when longer text is drawn smaller, so the square does not
        // change with the label's length.
        int measure = (int) (getTextHeight(textPaint) + padding);
        measure = MeasureSpec.makeMeasureSpec(measure, MeasureSpec.EXACTLY);
        super.onMeasure(measure, measure);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }
}
