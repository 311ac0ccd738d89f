/*
 * Rounds selected corners of a square-measured image view by painting the view into an offscreen
 * bitmap and erasing the corner areas from it. readAttributes reads which corners to round, the x
 * and y radii and a radius mode. It also builds maskPaint with DST_OUT, so any shape painted with
 * it removes the pixels beneath. draw renders the normal view into a bitmap, erases each enabled
 * corner wedge, then copies the bitmap to the real canvas. In half mode, onMeasure replaces the
 * radii with half the measured width and height.
 */
package com.android.ijoysoftlib.view.square;

import res.FastScrollStyleable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

public class FilletImageView extends SquareImageView {
    /**
     * These are the values the radiusMode attribute is compared against. Only modeHalf changes
     * behaviour, in onMeasure.
     */
    public final int modeNone = 0;
    public final int modeHalf = 1;

    private int radiusMode = modeNone;
    /**
     * The radii are in pixels. The default 10 is scaled by display density only when no attributes
     * exist. If attributes exist but omit a radius, getDimensionPixelSize returns the unscaled 10
     * px.
     */
    private int radiusX = 10, radiusY = 10;
    private boolean roundTopLeft, roundBottomLeft, roundTopRight, roundBottomRight;
    private Paint layerPaint, maskPaint;

    public FilletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FilletImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Each corner method closes a wedge bounded by two edges and a quarter arc of an oval
     * measuring 2*radiusX by 2*radiusY, then paints the wedge away. Here the wedge starts radiusY
     * above the bottom on the left edge, runs down to the corner and along to radiusX. It then
     * arcs from 90° (the oval's bottom point) to 180° (its left point), back to the start.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        RectF rectF = new RectF(0, getHeight() - radiusY * 2, radiusX * 2, getHeight());
        path.arcTo(rectF, 90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * The arc runs from -90° (the top point, radiusX across) sweeping -90° to the left point
     * (radiusY down). With radii of 10, the wedge spans (0,10), (0,0), (10,0) and the curve
     * between them.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        RectF rectF = new RectF(0, 0, radiusX * 2, radiusY * 2);
        path.arcTo(rectF, -90, -90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * The arc starts at 0°, the oval's right point, which is the current point (width,
     * height-radiusY). It sweeps to 90°, the bottom point (width-radiusX, height).
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        RectF rectF = new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight());
        path.arcTo(rectF, 0, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * The arc starts at -90°, the top point (width-radiusX, 0) that the path already reached, and
     * sweeps to 0°, the right point (width, radiusY).
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        RectF rectF = new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2);
        path.arcTo(rectF, -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    @SuppressLint("CustomViewStyleable")
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, FastScrollStyleable.FilletImageView);
            // A missing radiusMode leaves modeNone, so the radii stay as read.
            radiusMode = arr.getInt(FastScrollStyleable.FilletImageView_radiusMode, modeNone);
            radiusX = arr.getDimensionPixelSize(FastScrollStyleable.FilletImageView_radiusX, radiusX);
            radiusY = arr.getDimensionPixelSize(FastScrollStyleable.FilletImageView_radiusY, radiusY);
            roundTopLeft = arr.getBoolean(FastScrollStyleable.FilletImageView_topLeft, false);
            roundBottomLeft = arr.getBoolean(FastScrollStyleable.FilletImageView_bottomLeft, false);
            roundTopRight = arr.getBoolean(FastScrollStyleable.FilletImageView_topRight, false);
            roundBottomRight = arr.getBoolean(FastScrollStyleable.FilletImageView_bottomRight, false);
            arr.recycle();
        } else {
            // With no attributes, the 10 px defaults become 10 dp. For example, density 2.0 gives
            // 20 px. The int *= truncates the float product.
            float scale = context.getResources().getDisplayMetrics().density;
            radiusX *= scale;
            radiusY *= scale;
        }
        maskPaint = new Paint();
        // Under DST_OUT only the source alpha matters: an opaque paint removes the destination
        // wherever the shape covers it. The white colour itself never shows.
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        // With no transfer mode, the finished bitmap is drawn over the real canvas with normal
        // source-over blending.
        layerPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so drawing is skipped until layout
        // has given the view a size.
        if (getWidth() == 0 || getHeight() == 0)
            return;
        try {
            // A new ARGB_8888 bitmap is allocated every frame. Its alpha channel lets the erased
            // corners show as transparent.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(bitmap);
            // The whole normal drawing, background included, lands on the offscreen canvas first.
            // The corner erasing afterwards therefore cuts through everything.
            super.draw(newCanvas);
            if (roundTopLeft)
                drawTopLeftCorner(newCanvas);
            if (roundTopRight)
                drawTopRightCorner(newCanvas);
            if (roundBottomLeft)
                drawBottomLeftCorner(newCanvas);
            if (roundBottomRight)
                drawBottomRightCorner(newCanvas);
            // Any exception thrown while building or drawing the bitmap is caught below, and
            // nothing is drawn for that frame.
            canvas.drawBitmap(bitmap, 0, 0, layerPaint);
            bitmap.recycle();
        } catch (Exception e) { }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In half mode the radii follow the measured size. For example, 120x80 gives radiusX 60
        // and radiusY 40, so each rounded corner reaches the view's middle. With all four corners
        // enabled, the picture becomes an ellipse.
        if (radiusMode != modeHalf)
            return;
        radiusX = getMeasuredWidth() / 2;
        radiusY = getMeasuredHeight() / 2;
    }
}
