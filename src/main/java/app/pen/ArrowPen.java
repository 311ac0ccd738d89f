/*
 * Draws a straight arrow from the point given to moveTo to the latest point, with a closed
 * triangular head at the tip. Each quadTo or lineTo rebuilds the whole path, so only the newest
 * arrow is kept. One Paint strokes both the shaft and the head, and strokeWidth sets the head's
 * size as well as the line width.
 */
package app.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.geometry.GeometryUtil;

public class ArrowPen implements PenShape {
    private Path path;
    private Paint paint;
    private float lastX;
    private float lastY;
    private float strokeWidth;

    public ArrowPen(Context context) {
        path = new Path();
        strokeWidth = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void reset() {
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
        // Only the anchor is recorded here; the path is built entirely in quadTo.
        lastX = x;
        lastY = y;
    }

    @Override
    public void lineTo(float x, float y) {
        quadTo(x, y);
    }

    // 从起点到(x, y)画一条带箭头的直线
    @Override
    public void quadTo(float x, float y) {
        // The head's length and width both equal strokeWidth. For 100, the half-angle is atan(50 /
        // 100) ≈ 26.57° and each slanted side is hypot(50, 100) ≈ 111.8.
        float width = this.strokeWidth;
        float height = this.strokeWidth;

        // rewind drops the previous arrow, so every move redraws from the same anchor.
        path.rewind();
        path.moveTo(lastX, lastY);
        path.lineTo(x, y);//直线作为箭杆
        // 箭头斜边与箭杆的夹角
        double angleRadians = Math.atan(0.5f * height / (double) width);
        // 箭头斜边长度
        double lineLength = Math.hypot(0.5f * height, width);
        // 箭头斜边倾斜角度为rotationRadians = -angleRadians ~ angleRadians
        double[] topPoint = GeometryUtil.rotatedPoint(x - lastX, y - lastY, angleRadians, true, lineLength);
        double[] bottomPoint = GeometryUtil.rotatedPoint(x - lastX, y - lastY, -angleRadians, true, lineLength);
        // Each base corner is the tip minus the offset that rotatedPoint returns for +angle or
        // -angle.
        float topX = (float) (x - topPoint[0]);
        float topY = (float) (y - topPoint[1]);
        float bottomX = (float) (x - bottomPoint[0]);
        float bottomY = (float) (y - bottomPoint[1]);

        path.moveTo(x, y); // 回到箭头尖端
        path.lineTo(bottomX, bottomY);
        path.lineTo(topX, topY);
        // 形成箭头三角形
        path.close();
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // This also changes the head size, but only from the next quadTo on. The current path
        // keeps its shape until it is rebuilt.
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }
}
