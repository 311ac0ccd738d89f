package com.prisario.browser.util.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop window drawn over the image: the area outside the window is dimmed and the window has a
 * border. The window is kept inside the image bounds (the rectangle around the image's mapped
 * corners, within the view).
 */
public class CropOverlayView extends View {
    private final RectF cropWindowRect = new RectF();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private boolean fixAspectRatio;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        backgroundPaint.setColor(0x99000000);
    }

    /** A copy of the crop window, in view coordinates. */
    public RectF getCropWindowRect() {
        return new RectF(cropWindowRect);
    }

    public void setCropWindowRect(RectF rect) {
        cropWindowRect.set(rect);
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    /**
     * The image's four mapped corners (x, y each) and the view size: the window may not leave
     * their bounding rectangle, nor the view.
     */
    public void setBounds(float[] boundsPoints, int viewWidth, int viewHeight) {
        float left = Math.min(Math.min(boundsPoints[0], boundsPoints[2]), Math.min(boundsPoints[4], boundsPoints[6]));
        float top = Math.min(Math.min(boundsPoints[1], boundsPoints[3]), Math.min(boundsPoints[5], boundsPoints[7]));
        float right = Math.max(Math.max(boundsPoints[0], boundsPoints[2]), Math.max(boundsPoints[4], boundsPoints[6]));
        float bottom = Math.max(Math.max(boundsPoints[1], boundsPoints[3]), Math.max(boundsPoints[5], boundsPoints[7]));
        bounds.set(Math.max(0, left), Math.max(0, top), Math.min(viewWidth, right), Math.min(viewHeight, bottom));
        invalidate();
    }

    /** Moves the window back inside the bounds, shrinking it first where it is larger. */
    public void fixCurrentCropWindowRect() {
        if (bounds.isEmpty()) {
            return;
        }
        RectF r = cropWindowRect;
        if (r.width() > bounds.width()) {
            r.left = bounds.left;
            r.right = bounds.right;
        }
        if (r.height() > bounds.height()) {
            r.top = bounds.top;
            r.bottom = bounds.bottom;
        }
        if (r.left < bounds.left) {
            r.offset(bounds.left - r.left, 0);
        } else if (r.right > bounds.right) {
            r.offset(bounds.right - r.right, 0);
        }
        if (r.top < bounds.top) {
            r.offset(0, bounds.top - r.top);
        } else if (r.bottom > bounds.bottom) {
            r.offset(0, bounds.bottom - r.bottom);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = cropWindowRect;
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, r.top, backgroundPaint);
        canvas.drawRect(0, r.bottom, w, h, backgroundPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, backgroundPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, backgroundPaint);
        canvas.drawRect(r, borderPaint);
    }
}
