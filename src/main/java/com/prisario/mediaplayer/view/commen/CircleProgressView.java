/*
 * Draws a circular progress ring: a full background circle, with an arc on top that starts at
 * twelve o'clock and covers progress/max of the circle clockwise. XML attributes read in the
 * constructor override the field defaults. Each setter stores its value and posts a redraw, so the
 * setters can be called off the UI thread. The ring is sized in onDraw, which fits the largest
 * centred square inside the padding.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.resources.StyleableIds;

public class CircleProgressView extends View {
    private int progress;
    private int max = 100;
    /**
     * This is the stroke width in pixels. An attribute value replaces it and is passed to the
     * paint through setProgressWidth.
     */
    private int progressWidth = 4;
    private int progressColor = 0XFFFE801F;
    private int backgroundColor = 0X80FE801F;
    private RectF arcRect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(progressWidth);
        paint.setStyle(Paint.Style.STROKE);
        if (attributeSet != null) {
            // obtainAttributes resolves the raw attribute set without applying theme or style
            // defaults.
            TypedArray typedArray = getResources().obtainAttributes(attributeSet, StyleableIds.CircleProgressView);
            progress = typedArray.getInt(StyleableIds.CircleProgressView_progress, progress);
            max = typedArray.getInt(StyleableIds.CircleProgressView_max, max);
            progressWidth = typedArray.getDimensionPixelSize(StyleableIds.CircleProgressView_progressWidth, progressWidth);
            backgroundColor = typedArray.getColor(StyleableIds.CircleProgressView_backgroundColor, backgroundColor);
            progressColor = typedArray.getColor(StyleableIds.CircleProgressView_progressColor, progressColor);
            typedArray.recycle();
        }
        // This pushes the possibly changed width to the paint, since the earlier setStrokeWidth
        // only applied the default.
        setProgressWidth(progressWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        // Despite their names, paddingRight and paddingBottom hold the right and bottom edges of
        // the content area.
        int paddingRight = getWidth() - getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getHeight() - getPaddingBottom();
        int paddingWidth = paddingRight - paddingLeft;
        int paddingHeight = paddingBottom - paddingTop;

        // This centres a square whose side is the smaller dimension. For example, content of
        // 100x60 with no padding gives left 20, top 0, right 80, bottom 60.
        if (paddingWidth < paddingHeight) {
            arcRect.set(paddingLeft, paddingTop + (paddingHeight - paddingWidth) / 2f,
                    paddingRight, paddingTop + (paddingHeight + paddingWidth) / 2f);
        } else {
            arcRect.set(paddingLeft + (paddingWidth - paddingHeight) / 2f, paddingTop,
                    paddingLeft + (paddingWidth + paddingHeight) / 2f, paddingBottom);
        }
        // A stroke is drawn centred on the path, so insetting by half the stroke keeps it inside
        // the square; a 4px stroke insets 2px on each side.
        float r = paint.getStrokeWidth() / 2;
        arcRect.inset(r, r);

        paint.setColor(backgroundColor);
        // A start angle of -90 degrees is the top of the circle, and a 360 sweep draws the whole
        // background ring.
        canvas.drawArc(arcRect, -90, 360, false, paint);

        paint.setColor(progressColor);
        // A zero or negative max draws no arc instead of dividing by zero. Clamping keeps
        // out-of-range values within 0 to 1, so 150/100 draws a full circle.
        float mProgress = max > 0 ? progress / (float) max : 0;
        mProgress = Math.max(0, Math.min(mProgress, 1f));
        canvas.drawArc(arcRect, -90, 360 * mProgress, false, paint);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        postInvalidate();
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        postInvalidate();
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        paint.setStrokeWidth(progressWidth);
        postInvalidate();
    }

}
