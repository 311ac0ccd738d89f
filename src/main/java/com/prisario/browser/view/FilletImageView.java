/*
 * Draws the image into an off-screen bitmap, then erases the four corners outside arcs of an oval
 * spanning the view, so a square view shows a circular picture. Sizing comes from SquareImageView,
 * and only drawing changes here. Both paints are built once in every constructor and reused on
 * each draw.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prisario.browser.view.square.SquareImageView;

public class FilletImageView extends SquareImageView {
    /**
     * Opaque paint whose DST_OUT mode clears the destination wherever a corner path is filled;
     * full opacity is what makes the clearing complete.
     */
    private Paint maskPaint;
    private Paint bitmapPaint;

    public FilletImageView(Context context) {
        super(context);
        initPaints();
    }

    public FilletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FilletImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        // A null xfermode keeps normal source-over blending when the masked bitmap is copied onto
        // the real canvas.
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // A fresh ARGB_8888 bitmap is made for every draw so the cleared corners become
            // transparent. With a zero width or height createBitmap throws, the catch below logs
            // it, and nothing is drawn.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            super.draw(canvas1);
            // Each corner path runs from one side midpoint to the corner, on to the other
            // midpoint, and back along a quarter of the oval, enclosing only the area outside the
            // curve.
            Path maskTopLeft = new Path();
            maskTopLeft.moveTo(0, getHeight() / 2);
            maskTopLeft.lineTo(0, 0);
            maskTopLeft.lineTo(getWidth() / 2, 0);
            maskTopLeft.arcTo(new RectF(0, 0, getWidth(), getHeight()), -90, -90);
            maskTopLeft.close();
            canvas1.drawPath(maskTopLeft, maskPaint);
            Path maskTopRight = new Path();
            maskTopRight.moveTo(getWidth(), getWidth() / 2);
            maskTopRight.lineTo(getWidth(), 0);
            maskTopRight.lineTo(getWidth() / 2, 0);
            maskTopRight.arcTo(new RectF(0, 0, getWidth(), getWidth()), -90, 90);
            maskTopRight.close();
            canvas1.drawPath(maskTopRight, maskPaint);
            Path maskBottomLeft = new Path();
            maskBottomLeft.moveTo(0, getHeight() / 2);
            maskBottomLeft.lineTo(0, getHeight());
            maskBottomLeft.lineTo(getWidth() / 2, getHeight());
            maskBottomLeft.arcTo(new RectF(0, 0, getWidth(), getHeight()), 90, 90);
            maskBottomLeft.close();
            canvas1.drawPath(maskBottomLeft, maskPaint);
            Path maskBottomRight = new Path();
            maskBottomRight.moveTo(getWidth() / 2, getHeight());
            maskBottomRight.lineTo(getWidth(), getHeight());
            maskBottomRight.lineTo(getWidth(), getHeight() / 2);
            maskBottomRight.arcTo(new RectF(0, 0, getWidth(), getHeight()), 0, 90);
            maskBottomRight.close();
            canvas1.drawPath(maskBottomRight, maskPaint);
            // The bitmap is recycled right after the copy, so its pixels are freed on every draw.
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
