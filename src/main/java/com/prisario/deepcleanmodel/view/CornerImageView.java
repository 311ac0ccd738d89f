/*
 * Draws its image into an off-screen bitmap, erases the chosen corners into quarter-round shapes,
 * then paints the result onto the view's canvas. XML attributes choose which of the four corners
 * are rounded and the corner size in pixels. Each corner helper builds a closed path between the
 * view's corner and a quarter arc, then fills it with a DST_OUT paint that clears the image pixels
 * under it. draw runs the helpers only on the layer bitmap, so the clearing never reaches whatever
 * lies behind the view.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prisario.gallery.view.square.SquareImageView;

import res.ResStyleable;

public class CornerImageView extends SquareImageView {
    private boolean roundTopLeft;
    private boolean roundBottomLeft;
    private boolean roundTopRight;
    private boolean roundBottomRight;
    /**
     * Horizontal and vertical corner radii in pixels. Without an AttributeSet both are scaled by
     * display density; with one, an unset attribute keeps the raw 10 as a pixel count.
     */
    private int cornerWidth = 10;
    private int cornerHeight = 10;
    private Paint cornerPaint;
    private Paint layerPaint;

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Builds the region outside the bottom-left arc: up the left edge by cornerHeight, along the
     * bottom by cornerWidth, then the oval's arc from its bottom point at 90 degrees sweeping 90
     * clockwise to its left point. With 10 px radii on a 100 px tall view the path runs (0,90),
     * (0,100), (10,100), then arcs back up to (0,90).
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerHeight);
        path.lineTo(0, getHeight());
        path.lineTo(cornerWidth, getHeight());
        path.arcTo(
            new RectF(0, getHeight() - cornerHeight * 2, cornerWidth * 2, getHeight()),
            90, 90
        );
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerHeight);
        path.lineTo(0, 0);
        path.lineTo(cornerWidth, 0);
        // The arc starts at the oval's top point (cornerWidth, 0), where the last line ended, and
        // sweeps 90 degrees counter-clockwise to its left point (0, cornerHeight), which is where
        // the path began.
        path.arcTo(new RectF(0, 0, cornerWidth * 2, cornerHeight * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerHeight);
        // From the oval's right point (width, height - cornerHeight), a clockwise 90-degree sweep
        // reaches its bottom point (width - cornerWidth, height), the path's start.
        path.arcTo(
            new RectF(
                getWidth() - cornerWidth * 2,
                getHeight() - cornerHeight * 2,
                getWidth(),
                getHeight()
            ),
            0, 90
        );
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerWidth, 0);
        // Starts at the oval's top point (width - cornerWidth, 0), where the last line ended, and
        // sweeps clockwise to its right point (width, cornerHeight), the path's start.
        path.arcTo(
            new RectF(getWidth() - cornerWidth * 2, 0, getWidth(), cornerHeight * 2),
            -90, 90
        );
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, ResStyleable.CornerSize);
            cornerWidth = styled.getDimensionPixelSize(
                ResStyleable.CornerSize_width,
                cornerWidth
            );
            cornerHeight = styled.getDimensionPixelSize(
                ResStyleable.CornerSize_height,
                cornerHeight
            );
            styled.recycle();
            TypedArray styled2 = context.obtainStyledAttributes(attrs, ResStyleable.CornerEnabled);
            roundTopLeft = styled2.getBoolean(ResStyleable.CornerEnabled_topLeft, false);
            roundBottomLeft = styled2.getBoolean(ResStyleable.CornerEnabled_bottomLeft, false);
            roundTopRight = styled2.getBoolean(ResStyleable.CornerEnabled_topRight, false);
            roundBottomRight = styled2.getBoolean(ResStyleable.CornerEnabled_bottomRight, false);
            styled2.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Compound assignment casts the float product back to int, dropping the fraction: at
            // density 2.75 the default of 10 becomes 27.
            cornerWidth *= density;
            cornerHeight *= density;
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT uses only the source alpha, so the opaque white fill erases the destination
        // wherever a corner path covers it and leaves transparent pixels; the colour itself never
        // shows.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        // A null xfermode means normal source-over drawing, so the finished layer and its
        // transparent corners are blended over what the canvas already holds.
        layerPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // A fresh ARGB_8888 bitmap gives the corner erasing its own alpha channel; it is
            // recycled once copied. A zero width or height makes createBitmap throw, and the catch
            // below leaves that frame undrawn.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(bitmap);
            // The superclass renders into the layer first, because the corner paths can only clear
            // pixels that are already there.
            super.draw(layerCanvas);
            if (roundTopLeft) {
                drawTopLeftCorner(layerCanvas);
            }
            if (roundTopRight) {
                drawTopRightCorner(layerCanvas);
            }
            if (roundBottomLeft) {
                drawBottomLeftCorner(layerCanvas);
            }

            if (roundBottomRight) {
                drawBottomRightCorner(layerCanvas);
            }

            canvas.drawBitmap(bitmap, 0.0f, 0.0f, layerPaint);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
