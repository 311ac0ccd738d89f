/*
 * Draws a single-colour freehand stroke with round caps and joins, smoothed by quadratic curves
 * through the midpoints of successive touch points. moveTo starts each stroke and stores the point
 * that the first quadTo uses as its control.
 */
package app.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class LinePen implements PenShape {
    private Path path;
    private Paint paint;
    private float lastX;
    private float lastY;
    private float strokeWidth;

    public LinePen(Context context) {
        path = new Path();
        strokeWidth = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void reset() {
        // This empties the path, so draw paints nothing until new points are added.
        path.reset();
    }

    @Override
    public void setColor(int color) {
        this.paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) return;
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
        // Ending at the midpoint keeps the stroke smooth but leaves it half a step behind the
        // latest touch; for example, last (0,0) and new (10,20) end at (5,10).
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }
}
