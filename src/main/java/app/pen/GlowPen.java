/*
 * Draws a smoothed freehand stroke with a glow by drawing the same path twice: first with a wider,
 * blurred, coloured paint, then with a white core on top. Points are joined by quadratic curves
 * through the midpoints of successive touches. setColor tints only the glow, so the core stays
 * white; alpha applies to both layers.
 */
package app.pen;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.util2.DensityUtils;

public class GlowPen implements PenShape {
    private Path path;
    private Paint paint;
    private Paint glowPaint;
    private float lastX;
    private float lastY;
    private float strokeWidth;
    private float blurWidth;

    public GlowPen(Context context) {
        path = new Path();
        strokeWidth = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The glow stroke is 12 dp wider than the core in total, which leaves about 6 dp showing
        // on each side before the blur.
        blurWidth = DensityUtils.dpToPx(context, 12);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setDither(true);
        glowPaint.setColor(Color.RED);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(strokeWidth + blurWidth);
        // The blur radius of 20 is in pixels, so unlike blurWidth it does not scale with screen
        // density.
        glowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setColor(int color) {
        this.glowPaint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        this.glowPaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) return;
        // The glow goes first, so the core is painted over its centre.
        canvas.drawPath(path, glowPaint);
        canvas.drawPath(path, paint);
    }


    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void lineTo(float x, float y) {
        quadTo(x, y);
    }

    @Override
    public void quadTo(float x, float y) {
        // The last touch is the control point and the midpoint is the end point; for example, last
        // (0,0) and new (10,20) end the segment at (5,10).
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        // Keeps the glow blurWidth wider than the new core width.
        glowPaint.setStrokeWidth(strokeWidth + blurWidth);
    }
}
