/*
 * Paints the crop guide over the image view. getCropViewRect derives the frame from the view's own
 * size and the target ratio. onDraw dims everything outside that frame, or outside the circle
 * inscribed in it, then draws the optional grid and frame on top. Every setter that changes the
 * look calls invalidate, so the next draw picks up the change.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws over the crop image: the area outside the crop frame dimmed (or outside a circle), the
 * frame and an optional grid. The frame is the largest centred rectangle of the target ratio.
 */
public class OverlayView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by getCropViewRect on every call, so a caller that keeps the rect across calls must
     * copy it.
     */
    private final RectF frame = new RectF();
    private final Path path = new Path();
    private boolean freestyleCropEnabled;
    private int dimmedColor = 0x80000000;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid;
    /**
     * These count inner lines, not cells: 2 rows and 2 columns split the frame into a 3x3 grid.
     */
    private int gridRows = 2, gridColumns = 2;
    private float targetAspectRatio;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80FFFFFF);
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
    }

    public boolean isFreestyleCropEnabled() {
        return freestyleCropEnabled;
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    public void setCropGridRowCount(int rows) {
        gridRows = rows;
        invalidate();
    }

    public void setCropGridColumnCount(int columns) {
        gridColumns = columns;
        invalidate();
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        invalidate();
    }

    public RectF getCropViewRect() {
        float w = getWidth(), h = getHeight();
        float fw = w, fh = h;
        if (targetAspectRatio > 0) {
            // Example: a 1080x1920 view at ratio 1 has w/h of 0.5625, so the height is cut to 1080
            // and the frame runs from 0,420 to 1080,1500. A ratio of 0 keeps the full view.
            if (w / h > targetAspectRatio) fw = h * targetAspectRatio;
            else fh = w / targetAspectRatio;
        }
        frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getCropViewRect();
        path.reset();
        if (circleDimmedLayer) {
            // The circle's radius is half the frame's shorter side, so the circle fits inside the
            // frame.
            path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
        // Save and restore confine the DIFFERENCE clip to the dimming, so the grid and frame below
        // are drawn without it.
        canvas.save();
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(dimmedColor);
        canvas.restore();
        if (showCropGrid) {
            for (int i = 1; i <= gridRows; i++) {
                // Line i sits at i/(rows+1) of the height; with 2 rows that is one third and two
                // thirds.
                float y = rect.top + rect.height() * i / (gridRows + 1);
                canvas.drawLine(rect.left, y, rect.right, y, gridPaint);
            }
            for (int i = 1; i <= gridColumns; i++) {
                float x = rect.left + rect.width() * i / (gridColumns + 1);
                canvas.drawLine(x, rect.top, x, rect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(rect, framePaint);
        }
    }
}
