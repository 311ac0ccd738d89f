/*
 * Half-ring variant of SelmeVioProgress. maxAngle becomes 180, so the track and progress arcs run
 * from the left across the top to the right, and the progress arc uses the solid progressColor
 * instead of a blend.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SelmeVioProgressMenu extends SelmeVioProgress {

    public SelmeVioProgressMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelmeVioProgressMenu(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        // Set after the base constructor and before any setProgress call, so sweeps scale to 180
        // degrees: 0.25 of the total gives 45.
        maxAngle = 180;
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getBackgroundColorExtra());
        canvas.drawArc(arcBounds, -180, maxAngle, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(arcBounds, -180, progressSweep, false, paint);
    }

    @Override
    protected void updateArcBounds() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float sqRadius = width / 2f;
        // The arc centre sits halfway between half the width, taken as a y value, and the bottom
        // edge, which pushes the half-ring down. A 200 x 120 view with a 10 px line gets centre
        // (100, 110), radius 95 and bounds (5, 15, 195, 205); only the top half of that oval is
        // drawn.
        float arcCenterY = (sqRadius + height) / 2f;
        float arcRadius = Math.min(sqRadius, arcCenterY) - lineSize / 2f;
        arcBounds.set(
            sqRadius - arcRadius,
            arcCenterY - arcRadius,
            sqRadius + arcRadius,
            arcCenterY + arcRadius
        );
    }

    @Override
    protected int getBackgroundColorExtra() {
        return -1710619;
    }
}
