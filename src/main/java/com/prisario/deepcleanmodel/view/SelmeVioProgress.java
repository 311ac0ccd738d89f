/*
 * Ring progress indicator. setProgress turns a used size and a total into a fraction in 0..1, then
 * into a sweep of up to maxAngle degrees. onDraw draws a fixed-colour track of maxAngle degrees
 * with the progress arc over it; both start at -180 degrees, the left side, and run clockwise.
 * onMeasure recomputes the square arc bounds from the view size, and the stroke has round caps.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ColorUtils;

import app.util2.DensityUtils;

import app.res.ColorRes;

public class SelmeVioProgress extends SelmeVioProgressBase {
    protected final Paint paint;
    protected final RectF arcBounds;
    protected int lineSize;
    protected int progressColor;
    protected float progress;
    protected int progressSweep;
    protected int progressAngle;
    protected int maxAngle;

    public SelmeVioProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelmeVioProgress(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        lineSize = getDefaultLineSize(context);
        progressColor = getDefaultProgressColor(context);
        maxAngle = 360;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcBounds = new RectF();
    }

    @Override
    public void setProgress(long size, long all, boolean animated) {
        // Clamped to 0..1, so a size above the total draws a full ring and a negative one draws
        // nothing; 30 of 120 gives 0.25.
        progress = Math.min(1f, Math.max(0, size * 1f / all));
        // 0.25 of 360 gives a 90-degree sweep; the int cast drops any fraction of a degree.
        progressSweep = Math.max(0, (int) (progress * maxAngle));
        progressAngle = progressSweep;
        // The ring is redrawn with the new values whether or not the caller asks for animation.
        invalidate();
    }

    protected void drawProgress(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getBackgroundColorExtra());
        canvas.drawArc(arcBounds, -180, maxAngle, false, paint);

        // The progress colour is blended between these two fixed values by the sweep fraction (90
        // of 360 gives 0.25), rather than taken from progressColor.
        int start = -10232338;
        int end = -11997568;
        paint.setColor(
            ColorUtils.blendColors(
                start,
                end,
                progressSweep * 1f / maxAngle
            )
        );
        canvas.drawArc(arcBounds, -180, progressSweep, false, paint);
    }

    public int getDefaultLineSize(Context context) {
        return DensityUtils.dpToPx(context, 10);
    }

    protected int getDefaultProgressColor(Context context) {
        return context.getResources().getColor(ColorRes.progress_color, context.getTheme());
    }


    protected void updateArcBounds() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float centerX = width / 2f;
        float arcCenterY = height / 2f;
        // Half the stroke is subtracted so the line stays inside the view: a 200 x 160 view with a
        // 10 px line gets centre (100, 80), radius 75 and bounds (25, 5, 175, 155).
        float radius = Math.min(centerX, arcCenterY) - lineSize / 2f;
        arcBounds.set(
            centerX - radius,
            arcCenterY - radius,
            centerX + radius,
            arcCenterY + radius
        );
    }

    protected int getBackgroundColorExtra() {
        return 1308622847;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateArcBounds();
    }

    @Override
    public void setLineSize(int size) {
        lineSize = size;
        // Bounds are recomputed for the new stroke, but nothing invalidates, so the change shows
        // on the next draw.
        updateArcBounds();
        paint.setStrokeWidth(lineSize);
    }

    @Override
    public void setVisibilityEx(int visibility) {
        // Progress is 0 before any setProgress and whenever size is zero or below, so the view
        // then stays hidden whatever visibility is asked for.
        if (progress == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(visibility);
        }
    }
}
