/*
 * Erases along a smoothed stroke. moveTo starts the path, lineTo and quadTo extend it through
 * midpoints, draw clears the pixels under it, and reset empties the path between strokes.
 */
package app.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Rubs out what was drawn: a round stroke that clears the drawing layer.
 */
public class EraserPen implements Pen {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public EraserPen(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 40 until setStrokeWidth changes it.
        paint.setStrokeWidth(40);
        // CLEAR sets the covered pixels to transparent whatever the paint colour or alpha, so
        // setAlpha has no effect on this pen.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void lineTo(float x, float y) {
        // Straight segments get the same midpoint smoothing as curves.
        quadTo(x, y);
    }

    @Override
    public void quadTo(float x, float y) {
        // The last point is the control and the midpoint is the end. From (0,0) to (10,20) the
        // curve ends at (5,10), so the drawn stroke stays half a segment behind the newest point.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }
}
