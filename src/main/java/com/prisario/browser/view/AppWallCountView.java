/*
 * Draws a short white, centred text string, a count that defaults to "7", inside a square view.
 * Its size comes from the height of 10dp text plus 5dp. It does not depend on the current text, so
 * strings longer than one character are drawn smaller to fit.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

public class AppWallCountView extends View {
    /**
     * The float result of applyDimension is truncated toward zero by the int cast.
     */
    public static int dpToPx(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }

    /**
     * Moves from the vertical centre down by half the full line box (bottom minus top), then up by
     * the descent, to get the y position that drawText expects for a visually centred line.
     */
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return centerY - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2f;
    }

    /**
     * Rounds ascent-to-descent height up, so measuring never cuts off glyph pixels.
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    private Paint paint;
    private String text = "7";
    private float textSize;

    public AppWallCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        textSize = dpToPx(getContext(), 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One character is drawn at full size with small pixel nudges. Longer strings, such as
        // "12", are drawn at 72% size so they fit inside the square sized for a single character.
        if (text == null || text.length() <= 1) {
            paint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2f - 0.5f, getTextBaseline(paint, getHeight() / 2f) - 2, paint);
        } else {
            paint.setTextSize(textSize * 0.72f);
            canvas.drawText(text, getWidth() / 2f, getTextBaseline(paint, getHeight() / 2f) - 0.5f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement always uses the full text size, so the view's size stays the same whatever
        // text is set.
        paint.setTextSize(textSize);
        int dp2 = dpToPx(getContext(), 5);
        int size = getTextHeight(paint) + dp2;
        // The same EXACTLY spec is used for both axes, which makes the view a square. The parent's
        // width and height constraints are ignored.
        int m1 = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(m1, m1);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
